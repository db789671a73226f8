/*
 * Checks under Robolectric FacebookManager's login state, graph reads, request handling,
 * permissions, the requests dialog and throttling. Each test starts signed in, after the manager's
 * static flags and the shared Request.graph and Request.throttled have been cleared. The graph
 * maps request paths to JSON answers, and sending or deleting changes it. Results are checked as
 * the ordered engine callbacks in Natives.calls, where the first number is the result code.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Natives.calls;
import static org.cocos2dx.cpp.Natives.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Request;
import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private ActivityController<AppActivity> controller;

    /** Starts from a signed-out player, whatever an earlier test left, then signs in. */
    @Before
    public void signIn() throws Exception {
        // These static flags outlive a single test and are private, so they are reset by
        // reflection; renaming any of them makes NoSuchFieldException fail every test.
        for (String flag : new String[] {"loginInProgress", "permissionInProgress", "requestInProgress", "sessionOpen"}) {
            Field field = FacebookManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        Session.setActiveSession(null);
        Request.graph.clear();
        Request.throttled.clear();
        controller = Natives.start();
        FacebookManager.init();
        FacebookManager.login();
        idle();
        // The login's own callbacks are cleared, so each test sees only what it caused.
        calls.clear();
    }

    /**
     * Returns a mutable ArrayList, the list type that FacebookManager's methods take.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }

    @Test
    public void loginAndLogoutAreReportedOnce() {
        FacebookManager.logout();
        // The second logout is expected to add nothing, so onSessionClosed appears only once.
        FacebookManager.logout();
        idle();
        assertFalse(FacebookManager.sessionIsOpen());
        FacebookManager.login();
        // The blocking flag stays set until idle delivers the login result.
        assertTrue(FacebookManager.getBlockingRequestInProgress());
        idle();
        assertFalse(FacebookManager.getBlockingRequestInProgress());
        assertTrue(FacebookManager.sessionIsOpen());
        FacebookManager.login();
        // A login while the session is already open starts no blocking request, yet it still
        // reports blockingRequestCallback[0], the fourth expected call.
        assertFalse(FacebookManager.getBlockingRequestInProgress());
        idle();
        assertEquals(Arrays.asList("onSessionClosed[]", "onSessionOpened[]", "blockingRequestCallback[0]", "blockingRequestCallback[0]"), calls);
    }

    @Test
    public void playerInfoAndFriendsComeFromTheGraph() throws Exception {
        Request.graph.put("me", new JSONObject("{\"name\":\"Ann\",\"id\":\"1\"}"));
        Request.graph.put("me/friends", new JSONObject("{\"data\":[{\"name\":\"Bo\",\"id\":\"2\"},{\"name\":\"Cy\",\"id\":\"3\"}]}"));
        FacebookManager.getPlayerInfo();
        FacebookManager.getFriendsList();
        idle();
        FacebookManager.logout();
        FacebookManager.getPlayerInfo();
        FacebookManager.getFriendsList();
        idle();
        // Once signed out, player info reports code 1 with empty strings and the friends list
        // reports code 1 with empty lists.
        assertEquals(Arrays.asList("onPlayerInfo[0, Ann, 1]", "onFriendsList[0, [Bo, Cy], [2, 3]]", "onSessionClosed[]",
                "onPlayerInfo[1, , ]", "onFriendsList[1, [], []]"), calls);
    }

    @Test
    public void requestsAreListedAndDeleted() throws Exception {
        Request.graph.put("me/apprequests", new JSONObject("{\"data\":[{\"id\":\"r1\",\"data\":\"gift\",\"from\":{\"name\":\"Bo\",\"id\":\"2\"}}]}"));
        Request.graph.put("r1", new JSONObject("{\"id\":\"r1\"}"));
        Request.graph.put("r2", new JSONObject("{\"id\":\"r2\"}"));
        FacebookManager.getRequestsList();
        idle();
        FacebookManager.deleteRequest("r1");
        // The number 5 comes back with each id: r2 exists and is deleted with code 0, while r3 is
        // missing and gets code 1. The single delete of r1 adds no callback.
        FacebookManager.deleteRequests(list("r2", "r3"), 5);
        idle();
        assertFalse(Request.graph.containsKey("r1") || Request.graph.containsKey("r2"));
        // The request list comes as parallel lists of sender names, sender ids, data and request
        // ids.
        assertEquals(Arrays.asList("onRequestsList[0, [Bo], [2], [gift], [r1]]", "onRequestDeleted[0, r2, 5]", "onRequestDeleted[1, r3, 5]"), calls);
    }

    @Test
    public void scoresComeFromTheAppsScoresAsDecimalStrings() throws Exception {
        // Scores are read from the path made of the session's application id followed by /scores,
        // and the number 1500 is expected back as the string "1500".
        Request.graph.put(Session.getActiveSession().getApplicationId() + "/scores",
                new JSONObject("{\"data\":[{\"user\":{\"name\":\"Bo\",\"id\":\"2\"},\"score\":1500}]}"));
        FacebookManager.getScoresList();
        idle();
        assertEquals(Arrays.asList("onScoresList[0, [Bo], [2], [1500]]"), calls);
    }

    @Test
    public void requestedPermissionsAreGranted() {
        FacebookManager.requestReadPermissions(list("user_likes"));
        assertTrue(FacebookManager.getBlockingRequestInProgress());
        // One step of the queue is not enough: calls is still empty, and the callback arrives at
        // the following idle.
        Natives.runFirstTask();
        assertTrue(calls.isEmpty());
        idle();
        FacebookManager.requestPublishPermissions(list("publish_actions"));
        idle();
        assertTrue(FacebookManager.hasPermission("user_likes") && FacebookManager.hasPermission("publish_actions"));
        // Only the permissions that were asked for are expected to be granted.
        assertFalse(FacebookManager.hasPermission("user_photos"));
        assertEquals(Arrays.asList("blockingRequestCallback[0]", "blockingRequestCallback[0]"), calls);
    }

    @Test
    public void requestsDialogSendsToTheFriendsGiven() throws Exception {
        FacebookManager.sendRequest(list("2", "3"), "Help", "Send me a life", "life", true);
        FacebookManager.sendRequest(list("4"), "Help", "Send me a life", "life", false);
        // An empty recipient list is expected to report code 2 and send nothing.
        FacebookManager.sendRequest(list(), "Help", "Send me a life", "life", false);
        // The flag stays set across all three sends until idle delivers their results.
        assertTrue(FacebookManager.getBlockingRequestInProgress());
        idle();
        assertFalse(FacebookManager.getBlockingRequestInProgress());
        assertEquals(Arrays.asList("blockingRequestCallback[0]", "blockingRequestCallback[0]", "blockingRequestCallback[2]"), calls);
        Set<String> recipients = new HashSet<String>();
        // Request.graph was cleared in setup, so its values here are only the two sent requests.
        for (JSONObject sent : Request.graph.values()) {
            recipients.add(sent.getString("to"));
            assertEquals("Send me a life", sent.getString("message"));
            // Recipients are joined with commas, and only the send with true carries the
            // frictionless field.
            assertEquals(sent.getString("to").equals("2,3"), sent.has("frictionless"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("2,3", "4")), recipients);
    }

    @Test
    public void throttledRequestsAskForRetryAndOtherErrorsFail() {
        Request.throttled.add("me");
        FacebookManager.getPlayerInfo();
        FacebookManager.getFriendsList();
        idle();
        // A throttled "me" gives player info code 3, while me/friends, which is not throttled but
        // absent from the graph, fails with code 1.
        assertEquals(Arrays.asList("onPlayerInfo[3, , ]", "onFriendsList[1, [], []]"), calls);
    }

    @Test
    public void sessionChangesGoUnheardWhileTheActivityIsPaused() {
        controller.pause();
        FacebookManager.logout();
        idle();
        controller.resume();
        FacebookManager.login();
        idle();
        // Only the login's blocking callback is expected; neither the close while paused nor the
        // reopening after resume reaches calls.
        assertEquals(Arrays.asList("blockingRequestCallback[0]"), calls);
    }
}
