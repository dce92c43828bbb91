/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.Games (Play services are
 * not served on Maven Central). It hands out the clients, and holds in memory what the Play Games
 * server would hold, which a test may seed: the players by Google account id, and the player's
 * achievements by id, scores by leaderboard id and saved games by name.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final Map<String, Player> players = new HashMap<>();
    public static final Map<String, Achievement> achievements = new LinkedHashMap<>();
    public static final Map<String, List<Long>> scores = new HashMap<>();
    public static final Map<String, byte[]> snapshots = new HashMap<>();

    private Games() {
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    /**
     * The account is ignored, so all accounts share one set of achievements and scores; the real
     * service keeps them per player.
     */
    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(account);
    }
}
