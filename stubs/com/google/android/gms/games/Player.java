/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.Player (Play services are
 * not served on Maven Central): a player as the Play Games server holds it.
 */
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;

    /** Not in the real interface: a player for a test to seed into Games.players. */
    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
