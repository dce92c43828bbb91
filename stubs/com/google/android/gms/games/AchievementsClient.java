/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.AchievementsClient (Play
 * services are not served on Maven Central). It changes the achievements held in Games.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class AchievementsClient {
    static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    /** An unknown id is ignored, as the server drops it. */
    public void unlock(String id) {
        Achievement achievement = Games.achievements.get(id);
        if (achievement != null) achievement.unlock();
    }

    public void setSteps(String id, int numSteps) {
        Achievement achievement = Games.achievements.get(id);
        if (achievement != null) achievement.reachSteps(numSteps);
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        // forceReload is ignored; the buffer holds the live Achievement objects, so later unlocks
        // change what was loaded.
        return Task.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(Games.achievements.values()))));
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }
}
