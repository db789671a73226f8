/*
 * Drives GooglePlayGames against an AppActivity brought up by Natives.start, and checks what
 * reaches the native side through Natives.calls. Sign-in, fetches and screen results finish in
 * work posted to the main looper, so tests assert on pending state first and call idle before
 * checking the outcome.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Natives.calls;
import static org.cocos2dx.cpp.Natives.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {

    private ActivityController<AppActivity> controller;

    /** Starts from a signed-out player, whatever an earlier test left. */
    @Before
    public void start() {
        // A forced connection failure left by an earlier test would otherwise make this test's
        // sign-in fail.
        GoogleApiClient.nextConnectionFailure = null;
        // Connection state is held statically by GooglePlayGames, so each test first drops any
        // connection an earlier test made.
        GooglePlayGames.signOut();
        controller = Natives.start();
    }

    /**
     * Signs in and clears calls, so a test's assertions see only the callbacks from what it does
     * after connecting.
     */
    private static void signIn() {
        GooglePlayGames.signIn();
        idle();
        calls.clear();
    }

    @Test
    public void signInFetchesAchievementsAndScoresAndStopSignsOut() {
        Games.Achievements.define("first_win", Achievement.TYPE_STANDARD, 0, Achievement.STATE_UNLOCKED);
        GooglePlayGames.signIn();
        // Connecting completes only when the main looper runs, so right after signIn the player is
        // still out.
        assertFalse(GooglePlayGames.isConnected());
        idle();
        assertTrue(GooglePlayGames.isConnected());
        // A standard achievement defined as unlocked is reported with 1.
        assertTrue(calls.contains("onAchievement[first_win, 1]"));
        assertTrue(calls.contains("fetchScores[]"));
        assertEquals("onAchievementsFetched[]", calls.get(calls.size() - 1));

        // Pausing and stopping the activity drops the connection.
        controller.pause().stop();
        assertFalse(GooglePlayGames.isConnected());
    }

    @Test
    public void failedSignInIsResolvedAndConnectsAgain() {
        Activity activity = controller.get();
        // The next connection attempt fails with this result; its pending intent is launched with
        // request code 100, and an OK answer to 100 connects.
        GoogleApiClient.nextConnectionFailure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(activity, 0, new Intent("sign-in"), 0));
        GooglePlayGames.signIn();
        idle();
        assertFalse(GooglePlayGames.isConnected());
        assertEquals(100, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, null);
        idle();
        assertTrue(GooglePlayGames.isConnected());
    }

    @Test
    public void reportedAchievementsComeBackWithTheirSteps() {
        Games.Achievements.define("collector", Achievement.TYPE_INCREMENTAL, 10, Achievement.STATE_HIDDEN);
        Games.Achievements.define("explorer", Achievement.TYPE_STANDARD, 0, Achievement.STATE_HIDDEN);
        // This is reported while signed out, and the later fetch shows 4, not 9, so this report
        // doesn't count.
        GooglePlayGames.reportAchievement("collector", 9);
        signIn();
        GooglePlayGames.reportAchievement("collector", 4);
        // Zero steps leave collector at the 4 just reported.
        GooglePlayGames.reportAchievement("collector", 0);
        GooglePlayGames.reportAchievement("explorer", 1);
        GooglePlayGames.fetchAchievements();
        // After this single task the fetch's callbacks are still queued, so nothing has reached
        // the native side yet.
        Natives.runFirstTask();
        assertTrue(calls.isEmpty());
        idle();
        assertTrue(calls.contains("onAchievement[collector, 4]"));
        assertTrue(calls.contains("onAchievement[explorer, 1]"));
    }

    @Test
    public void bestScoreIsFetchedPerLeaderboard() {
        // This is reported before sign-in, so weekly later fetches as 0.
        GooglePlayGames.reportScore("weekly", 50);
        signIn();
        GooglePlayGames.reportScore("daily", 120);
        // The lower 80 doesn't replace the best 120.
        GooglePlayGames.reportScore("daily", 80);
        GooglePlayGames.fetchScore("daily");
        GooglePlayGames.fetchScore("weekly");
        idle();
        // The whole list must match, so the answers come in fetch order and nothing else is
        // called.
        assertEquals(Arrays.asList("onScore[daily, 120]", "onScore[weekly, 0]"), calls);
    }

    @Test
    public void playGamesScreensOpenForResultAndSignOutFromThemDisconnects() {
        ShadowActivity activity = shadowOf(controller.get());
        signIn();
        GooglePlayGames.showAchievements();
        // Each screen opens for result with its own request code: 101 for achievements and 102 for
        // a leaderboard, whose id rides in the leaderboardId extra.
        assertEquals(101, activity.getNextStartedActivityForResult().requestCode);
        GooglePlayGames.showLeaderboard("daily");
        ShadowActivity.IntentForResult leaderboard = activity.getNextStartedActivityForResult();
        assertEquals(102, leaderboard.requestCode);
        assertEquals("daily", leaderboard.intent.getStringExtra("leaderboardId"));
        // A result of 10001 for request 102 leaves the player disconnected.
        activity.callOnActivityResult(102, 10001, null);
        assertFalse(GooglePlayGames.isConnected());
    }
}
