// Stand-in for Google Play games services (a sign-in and game service, not served): a score on a
// leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {

    private final long rawScore;

    LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public String getDisplayScore() {
        return Long.toString(rawScore);
    }
}
