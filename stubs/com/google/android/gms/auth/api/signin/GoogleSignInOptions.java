/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions
 * (Play services are not served on Maven Central): what a sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(null, null, new ArrayList<String>());
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(null, null, new ArrayList<>(Collections.singletonList(Scopes.GAMES_LITE)));

    final String idTokenClientId;
    final String serverAuthCodeClientId;
    /** The URIs of the scopes asked for. */
    final ArrayList<String> scopes;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthCodeClientId, ArrayList<String> scopes) {
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.scopes = scopes;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverAuthCodeClientId;
        private final ArrayList<String> scopes;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
            scopes = new ArrayList<>(options.scopes);
        }

        /** The stand-in's accounts always carry their id. */
        public Builder requestId() {
            return this;
        }

        /** The stand-in's accounts hold no profile beyond their id. */
        public Builder requestProfile() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            // No check that the ID token and the auth code name the same server client id; the
            // real builder rejects two different ones.
            idTokenClientId = serverClientId;
            return this;
        }

        /** forceCodeForRefreshToken only matters to the code's exchange on a server. */
        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            // A scope asked for twice is listed twice, where the real builder keeps a set; signIn
            // folds the duplicates.
            this.scopes.add(scope.getScopeUri());
            for (Scope more : scopes) this.scopes.add(more.getScopeUri());
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverAuthCodeClientId, scopes);
        }
    }
}
