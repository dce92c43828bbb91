/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.achievement.AchievementBuffer
 * (Play services are not served on Maven Central): loaded achievements, valid until released.
 */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    /** Not in the real class: the achievements the server loaded. */
    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void release() {
        achievements.clear();
    }
}
