/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.PlayersClient (Play
 * services are not served on Maven Central).
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Only an account signed in for games, with a player on the server, has one. */
    public Task<Player> getCurrentPlayer() {
        Player player = Games.players.get(account.getId());
        if (player == null || !account.getGrantedScopes().contains(new Scope(Scopes.GAMES_LITE)))
            return Task.forException(new ApiException(SIGN_IN_REQUIRED));
        return Task.forResult(player);
    }
}
