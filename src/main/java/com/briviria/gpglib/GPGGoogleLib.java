/*
 * Specializes the sign-in base for plain Google accounts: it builds a GoogleSignInClient that asks
 * for the account ID and profile, adding an ID token and optionally a server auth code when server
 * auth is on. It treats a stored account as the signed-in state. On connection it reports success
 * to the listener and, if a code was pending, delivers it once.
 */
package com.briviria.gpglib;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GPGGoogleLib extends GPGLib {
    
    @Override
    protected void configureGoogleSignInClient() {
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile();

        // Request ServerAuthCode & OfflineAccessType
        if (mIsServerAuthCodeOn) {
            // The base class falls back to interactive sign-in whenever server auth is on and the
            // account has no ID token, so the token has to be requested here.
            gsoBuilder.requestIdToken(mServerAuthWebClientId);

            if (_isRequestServerAuthCode) {
                // Both flags are read only when the client is built, so the client must be rebuilt
                // after they change; signIn does that before each launch.
                gsoBuilder.requestServerAuthCode(mServerAuthWebClientId, _isOfflineAccessType);
            }
        }

        this._signInClient = GoogleSignIn.getClient(_appContext, gsoBuilder.build());
    }

    @Override
    public boolean isSignedIn() {

        if (_appContext == null) {
            LogI("Please Configure First Before Sign In!");
            return false;
        }
        return (_account != null);
    }

    @Override
    public void onConnected(GoogleSignInAccount account) {
        //Store account, notify listener
        super.onConnected(account);
        if (getListener() != null) getListener().onSignInResult(true, "Connected");

        if (_isRequestServerAuthCode) {
            // The flag is cleared before notifying so each request is answered once; a null code
            // is passed on as an empty string.
            _isRequestServerAuthCode = false;
            String authCode = (account.getServerAuthCode() != null) ? account.getServerAuthCode() : "";

            // Get ServerAuthCode
            if (getListener() != null) getListener().onRequestAuthCodeResult(true, authCode);
        }
    }
}
