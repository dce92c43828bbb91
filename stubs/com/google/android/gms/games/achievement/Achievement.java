/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.achievement.Achievement
 * (Play services are not served on Maven Central): an achievement as the Play Games server holds
 * it, changed by AchievementsClient.
 */
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final int type;
    private final int totalSteps;
    private int state;
    private int currentSteps;
    private long lastUpdatedTimestamp;

    /** Not in the real interface: an achievement for a test to seed into Games.achievements. */
    public Achievement(String achievementId, int type, int state, int currentSteps, int totalSteps) {
        this.achievementId = achievementId;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
        this.lastUpdatedTimestamp = System.currentTimeMillis();
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    /**
     * This and getTotalSteps answer for standard achievements too; the real methods are only valid
     * for incremental ones.
     */
    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    /** Not in the real interface: the server unlocking it. */
    public void unlock() {
        state = STATE_UNLOCKED;
        lastUpdatedTimestamp = System.currentTimeMillis();
    }

    /**
     * Not in the real interface: the server setting an incremental achievement to at least steps,
     * at most its total; reaching the total unlocks it.
     */
    public void reachSteps(int steps) {
        if (type != TYPE_INCREMENTAL || steps <= currentSteps) return;
        currentSteps = Math.min(steps, totalSteps);
        if (currentSteps == totalSteps) state = STATE_UNLOCKED;
        lastUpdatedTimestamp = System.currentTimeMillis();
    }
}
