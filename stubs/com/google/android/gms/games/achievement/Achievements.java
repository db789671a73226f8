// Stand-in for Google Play games services (a sign-in and game service, not served): the player's
// achievements, kept in memory. A caller defines the game's achievements, as its console would.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class Achievements {

    public interface LoadAchievementsResult {
        AchievementBuffer getAchievements();
    }

    private final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();

    public void define(String id, int type, int totalSteps, int state) {
        achievements.put(id, new Achievement(id, type, totalSteps, state));
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final AchievementBuffer buffer = new AchievementBuffer(achievements.values());
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public AchievementBuffer getAchievements() {
                return buffer;
            }
        });
    }

    /**
     * The client is ignored here; Play services throws IllegalStateException when it is not
     * connected.
     */
    public void reveal(GoogleApiClient client, String id) {
        Achievement achievement = achievements.get(id);
        if (achievement != null && achievement.state == Achievement.STATE_HIDDEN) {
            achievement.state = Achievement.STATE_REVEALED;
        }
    }

    /** Steps only grow, up to the total, which unlocks an incremental achievement. */
    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        Achievement achievement = achievements.get(id);
        if (achievement != null && achievement.type == Achievement.TYPE_INCREMENTAL && numSteps > achievement.currentSteps) {
            achievement.currentSteps = Math.min(numSteps, achievement.totalSteps);
            if (achievement.currentSteps == achievement.totalSteps) achievement.state = Achievement.STATE_UNLOCKED;
        }
    }

    /** An incremental achievement can't be unlocked directly. */
    public void unlock(GoogleApiClient client, String id) {
        Achievement achievement = achievements.get(id);
        if (achievement != null && achievement.type == Achievement.TYPE_STANDARD) achievement.state = Achievement.STATE_UNLOCKED;
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
