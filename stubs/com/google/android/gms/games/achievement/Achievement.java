// Stand-in for Google Play games services (a sign-in and game service, not served): one of the
// game's achievements and the player's progress in it.
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    final String id;
    final int type;
    final int totalSteps;
    int state;
    int currentSteps = 0;

    Achievement(String id, int type, int totalSteps, int state) {
        this.id = id;
        this.type = type;
        this.totalSteps = totalSteps;
        this.state = state;
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
