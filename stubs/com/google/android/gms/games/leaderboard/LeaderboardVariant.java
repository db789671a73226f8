// Stand-in for Google Play games services (a sign-in and game service, not served): which scores
// of a leaderboard are meant.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
