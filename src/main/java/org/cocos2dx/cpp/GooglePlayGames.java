/*
 * Connects native game code to Google Play Games services through one shared GoogleApiClient,
 * built by the first constructor, for sign-in, achievements and leaderboards. Results go to native
 * methods on the Cocos2d-x GL thread through queueEvent. The host activity forwards onStart,
 * onStop and onActivityResult, and each successful connection triggers fetchAchievements and the
 * native fetchScores. Connection failures are resolved only after signIn or with auto sign-in
 * enabled, and the sign-in result comes back through onActivityResult, which reconnects.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameUtils;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Registered as both connection listeners of the shared client, so the instance passed by the
 * first constructor receives all connection callbacks.
 */
public class GooglePlayGames implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // properties

    private static int RC_SIGN_IN = 100;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the sign-in, achievements
     * and leaderboards results apart by them.
     */
    private static int RC_ACHIEVEMENTS = 101;
    private static int RC_LEADERBOARDS = 102;

    /**
     * Static and built once, so later constructions keep the first client and its listener
     * instance.
     */
    private static GoogleApiClient client = null;
    private static Activity activity = null;
    /**
     * When true, onStart connects and a failed connection starts resolution; it starts false and
     * is cleared when a failure is handled.
     */
    private static boolean autoStartSignInFlow = false;
    /**
     * While true, further connection failures are ignored.
     */
    private static boolean resolvingConnectionFailure = false;
    /**
     * Set by signIn so the next connection failure is resolved with the sign-in UI.
     */
    private static boolean signInClicked = false;

    // methods

    public GooglePlayGames(Activity activity) {

        GooglePlayGames.activity = activity;

        // Only the first instance builds the client; activity is replaced on every construction.
        if (client == null) {

            client = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build()
            ;

        }
    }

    public static void fetchAchievements() {
        // Loads achievements without forcing a reload. The callback reports each one and then
        // calls onAchievementsFetched once.
        PendingResult<Achievements.LoadAchievementsResult> r = Games.Achievements.load(client, false);
        r.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                AchievementBuffer ab = loadAchievementsResult.getAchievements();
                // A null buffer returns without calling onAchievementsFetched.
                if (ab == null) return;
                for (int i=0; i<ab.getCount(); i++) {
                    Achievement a = ab.get(i);
                    int complete = 0;
                    // Progress is the current steps for an incremental achievement, 1 for an
                    // unlocked standard one, and otherwise 0; for example, 3 of 10 steps reports
                    // 3.
                    if (a.getType() == Achievement.TYPE_INCREMENTAL) {
                        complete = a.getCurrentSteps();
                    } else if (a.getState() == Achievement.STATE_UNLOCKED) {
                        complete = 1;
                    }
                    final String aid = a.getAchievementId();
                    final int progress = complete;
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onAchievement(aid, progress);
                        }
                    });
                }
                // Released after the loop; the queued runnables hold only the copied id and
                // progress, not buffer entries.
                ab.release();

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onAchievementsFetched();
                    }
                });
            }
        });
    }

    public static void fetchScore(final String lid) {
        // Reads the player's all-time public score for one leaderboard.
        PendingResult<Leaderboards.LoadPlayerScoreResult> r = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, lid, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
        r.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                final LeaderboardScore s = loadPlayerScoreResult.getScore();
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // A missing score is reported as "0"; otherwise the service's display
                        // string is passed through.
                        GooglePlayGames.onScore(lid, s == null ? "0" : s.getDisplayScore());
                    }
                });
            }
        });
    }

    public static boolean isConnected() {
        // Requires a constructed instance, since client is only set by the constructor.
        return client.isConnected();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 10001 is returned when the user signs out from the achievements or leaderboards screen
        if ((requestCode == RC_ACHIEVEMENTS || requestCode == RC_LEADERBOARDS) && resultCode == 10001) {
            client.disconnect();
        }

        if (requestCode == RC_SIGN_IN) {

            // After the user resolves a sign-in problem with OK, the client connects again unless
            // it is already connected.
            if (resultCode == Activity.RESULT_OK) {

                if (!client.isConnected()) client.connect();

            }

        }

    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // Each connection reloads achievements and, through native code, scores.
        fetchAchievements();
        fetchScores();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (resolvingConnectionFailure) return;
        // Both flags are cleared before resolving, so only the failure that follows signIn or auto
        // sign-in starts resolution.
        if (signInClicked || autoStartSignInFlow) {
            autoStartSignInFlow = false;
            signInClicked = false;
            if (!BaseGameUtils.resolveConnectionFailure(activity, client, connectionResult, RC_SIGN_IN, "There was an issue with sign in, please try again later.")) {
                resolvingConnectionFailure = false;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

        // Reconnects immediately after any suspension, whatever the cause.
        client.connect();

    }

    public void onStart() {

        if (autoStartSignInFlow) {

            client.connect();

        }

    }

    public void onStop() {

        // Disconnects whenever the activity stops; onStart reconnects only when
        // autoStartSignInFlow is set.
        signOut();

    }

    public static void reportAchievement(String aid, int progress) {
        if (!isConnected()) return;
        // Progress below 1 is ignored; otherwise the achievement is revealed first so that it
        // shows up, then its steps are set. Steps apply to an incremental achievement only and
        // unlock to a standard one only, so each call fails on the other type.
        if (progress < 1) return;
        Games.Achievements.reveal(client, aid);
        Games.Achievements.setSteps(client, aid, progress);
        Games.Achievements.unlock(client, aid);
    }

    public static void reportScore(String lid, int score) {
        if (!isConnected()) return;
        // Submits without a callback, so the outcome is not reported.
        Games.Leaderboards.submitScore(client, lid, score);
    }

    public static void showAchievements() {
        if (!isConnected()) return;
        // The result comes back to onActivityResult with RC_ACHIEVEMENTS, where a sign-out result
        // disconnects the client.
        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(client), RC_ACHIEVEMENTS);
    }

    public static void showLeaderboard(String leaderboardID) {
        if (!isConnected()) return;
        activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(client, leaderboardID), RC_LEADERBOARDS);
    }

    public static void signIn() {

        // Marks the attempt as user-started so that onConnectionFailed resolves a failure.
        signInClicked = true;
        client.connect();

    }

    public static void signOut() {
        // Skipped when no client has been built yet.
        if (client != null) client.disconnect();
    }

    // native methods

    native private static void fetchScores();
    /**
     * complete is the progress computed in fetchAchievements.
     */
    native private static void onAchievement(String aid, int complete);
    native private static void onAchievementsFetched();
    native private static void onScore(String lid, String score);

}
