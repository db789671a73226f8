/*
 * Each shadow class replaces one class's native callbacks with a record call, so a test reads what
 * the game would have received from the shared calls list. start clears that list and brings
 * AppActivity up. idle and runFirstTask then run posted main-looper work either fully or one task
 * at a time, which decides when recorded callbacks appear.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's part: shadows (listed in robolectric.properties) that write each native
 * callback to calls, as "name[arguments]", and the start of AppActivity as Android makes it.
 */
public class Natives {

    /**
     * The list is static, so it outlives each test; start clears it, and tests may clear it
     * themselves.
     */
    public static final List<String> calls = new ArrayList<String>();

    static void record(String name, Object... arguments) {
        // Arrays.toString gives the bracket form: record("onAchievement", "first_win", 1) adds
        // "onAchievement[first_win, 1]", and no arguments give "fetchScores[]".
        calls.add(name + Arrays.toString(arguments));
    }

    static ActivityController<AppActivity> start() {
        calls.clear();
        // Clearing first keeps the callbacks fired while the activity starts; setup takes it
        // through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    static void idle() {
        // Runs every task due on the main looper, including those that running tasks post, until
        // none is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs only the first waiting task, so what it queues for the GL thread still waits. */
    static void runFirstTask() {
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Implements(Alert.class)
    public static class AlertNatives {
        @Implementation
        protected static void alertButtonCallback(int buttonIndex) { record("alertButtonCallback", buttonIndex); }
    }

    @Implements(Vungle.class)
    public static class VungleNatives {
        @Implementation
        protected static void onAdLoaded() { record("onAdLoaded"); }
        /**
         * A boolean argument prints as true or false, e.g. "onPlayEnded[true]".
         */
        @Implementation
        protected static void onPlayEnded(boolean completed) { record("onPlayEnded", completed); }
    }

    @Implements(BillingManager.class)
    public static class BillingNatives {
        @Implementation
        protected static void onPurchaseFailure(String productId, int code) { record("onPurchaseFailure", productId, code); }
        @Implementation
        protected static void onPurchaseSuccess(String productId) { record("onPurchaseSuccess", productId); }
        @Implementation
        protected static void onRestoreFailure(int code) { record("onRestoreFailure", code); }
        /**
         * productIds arrives as one string and is printed as given.
         */
        @Implementation
        protected static void onRestoreSuccess(String productIds) { record("onRestoreSuccess", productIds); }
    }

    @Implements(FacebookManager.class)
    public static class FacebookNatives {
        @Implementation
        protected static void blockingRequestCallback(int result) { record("blockingRequestCallback", result); }
        /**
         * Lists print with their own brackets, so two one-entry lists give "onFriendsList[0, [a],
         * [1]]".
         */
        @Implementation
        protected static void onFriendsList(int result, ArrayList<String> names, ArrayList<String> ids) { record("onFriendsList", result, names, ids); }
        @Implementation
        protected static void onPlayerInfo(int result, String name, String plid) { record("onPlayerInfo", result, name, plid); }
        @Implementation
        protected static void onRequestDeleted(int result, String requestID, int callbackIndex) { record("onRequestDeleted", result, requestID, callbackIndex); }
        @Implementation
        protected static void onRequestsList(int result, ArrayList<String> senders, ArrayList<String> senderIDs, ArrayList<String> data, ArrayList<String> requestIDs) { record("onRequestsList", result, senders, senderIDs, data, requestIDs); }
        @Implementation
        protected static void onScoresList(int result, ArrayList<String> names, ArrayList<String> ids, ArrayList<String> scores) { record("onScoresList", result, names, ids, scores); }
        @Implementation
        protected static void onSessionClosed() { record("onSessionClosed"); }
        @Implementation
        protected static void onSessionOpened() { record("onSessionOpened"); }
    }

    @Implements(GooglePlayGames.class)
    public static class GamesNatives {
        @Implementation
        protected static void fetchScores() { record("fetchScores"); }
        @Implementation
        protected static void onAchievement(String aid, int complete) { record("onAchievement", aid, complete); }
        @Implementation
        protected static void onAchievementsFetched() { record("onAchievementsFetched"); }
        /**
         * The score comes as a string and is printed unchanged.
         */
        @Implementation
        protected static void onScore(String lid, String score) { record("onScore", lid, score); }
    }
}
