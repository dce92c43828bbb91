/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn (Play
 * services are not served on Maven Central). It keeps the device's signed-in account in memory.
 * The sign-in screen is played by whoever answers the sign-in intent: answerSignInScreen builds
 * that answer, and getSignedInAccountFromIntent reads it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ID_TOKEN = "idTokenClientId";
    static final String EXTRA_AUTH_CODE = "serverAuthCodeClientId";
    static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_ACCOUNT = "accountId";
    private static final int SIGN_IN_CANCELLED = 12501;

    /** The account signed in on the device, the same for every client. */
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    /**
     * The context is ignored here, so every client in the process shares the one static signedIn
     * account.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /** The account the sign-in screen chose; without one the sign-in was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountId = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (accountId == null) return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        return Task.forResult(signIn(accountId, data));
    }

    /** Not in the real library: the sign-in screen's answer to signInIntent, choosing accountId. */
    public static Intent answerSignInScreen(Intent signInIntent, String accountId) {
        return new Intent(signInIntent).putExtra(EXTRA_ACCOUNT, accountId);
    }

    /**
     * Signs accountId in with a fresh ID token and auth code, each only when request asks for it,
     * granting the scopes it asks for.
     */
    static GoogleSignInAccount signIn(String accountId, Intent request) {
        Set<Scope> granted = new HashSet<>();
        for (String uri : request.getStringArrayListExtra(EXTRA_SCOPES)) granted.add(new Scope(uri));
        // Both tokens are random UUIDs here, not the signed JWT ID token and server-exchangeable
        // code that the real service issues.
        signedIn = new GoogleSignInAccount(accountId,
                request.getStringExtra(EXTRA_ID_TOKEN) == null ? null : UUID.randomUUID().toString(),
                request.getStringExtra(EXTRA_AUTH_CODE) == null ? null : UUID.randomUUID().toString(),
                granted);
        return signedIn;
    }
}
