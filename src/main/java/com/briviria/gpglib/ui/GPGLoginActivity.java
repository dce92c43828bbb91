/*
 * Short-lived activity that runs the sign-in flow. launchGPGLibIntent starts it with the sign-in
 * intent as an extra, onCreate starts that intent for a result, and onActivityResult turns the
 * answer into a call on GPGLib.Instance() before finishing. The outcome reaches the library only
 * through that instance, so GPGLib.Instance() must be ready before the activity is launched.
 */
package com.briviria.gpglib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briviria.gpglib.GPGLib;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Shows the sign-in screen and hands its answer to the library.
 */
public class GPGLoginActivity extends Activity {

    private static final String EXTRA_SIGN_IN_INTENT = "signInIntent";
    private static final int    RC_SIGN_IN           = 9001;

    public static void launchGPGLibIntent(Context context, Intent signInIntent) {
        Intent intent = new Intent(context, GPGLoginActivity.class);
        intent.putExtra(EXTRA_SIGN_IN_INTENT, signInIntent);
        // No FLAG_ACTIVITY_NEW_TASK is added, so this expects an Activity context.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only once: a recreated activity is still waiting for the screen's answer.
        if (savedInstanceState == null)
            startActivityForResult(getIntent().getParcelableExtra(EXTRA_SIGN_IN_INTENT), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, since this activity starts only the one request.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            GPGLib.Instance().onConnected(task.getResult());
        } else {
            // A failure is passed on as the ApiException status code in decimal text.
            GPGLib.Instance().onLoginFailed(String.valueOf(((ApiException) task.getException()).getStatusCode()));
        }
        // Finishes after either outcome, so the activity never stays on screen once the sign-in
        // screen has answered.
        finish();
    }
}
