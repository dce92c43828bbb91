/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient
 * (Play services are not served on Maven Central): sign-in with the options it was made with.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Succeeds only while an account is signed in, signing it in again with these options. */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.signedIn == null) return Task.forException(new ApiException(SIGN_IN_REQUIRED));
        // Grants whatever scopes these options ask for; the real silent sign-in fails with
        // SIGN_IN_REQUIRED when new scopes need consent.
        return Task.forResult(GoogleSignIn.signIn(GoogleSignIn.signedIn.getId(), getSignInIntent()));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Task.forResult(null);
    }

    /** Opens the sign-in screen; it carries what these options ask for. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, options.idTokenClientId)
                .putExtra(GoogleSignIn.EXTRA_AUTH_CODE, options.serverAuthCodeClientId)
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, options.scopes);
    }
}
