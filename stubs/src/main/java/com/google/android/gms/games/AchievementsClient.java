// Stand-in for Play Games Services v2 AchievementsClient.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    Task<Void> unlockImmediate(String id);

    Task<Boolean> incrementImmediate(String id, int numSteps);

    Task<Boolean> setStepsImmediate(String id, int numSteps);

    Task<Void> revealImmediate(String id);

    Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload);

    Task<Intent> getAchievementsIntent();
}
