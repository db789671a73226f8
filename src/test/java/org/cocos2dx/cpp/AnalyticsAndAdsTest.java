/*
 * Checks under Robolectric that Analytics turns comma-separated parameter strings into FlurryAgent
 * events, and that the Vungle bridge loads, plays and reloads a rewarded video. Natives.start
 * launches AppActivity. Natives.calls collects the engine callbacks as name[arguments] strings,
 * and idle runs queued work so that those callbacks arrive.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Natives.calls;
import static org.cocos2dx.cpp.Natives.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.vungle.publisher.VunglePub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndAdsTest {

    @Test
    public void analyticsEventsReachFlurryWithTheirParameters() {
        Natives.start();
        // FlurryAgent.events is shared by all tests, so it is cleared before the indexes below are
        // counted.
        FlurryAgent.events.clear();
        Analytics.init("flurry-key");
        // The string alternates keys and values; the repeated key keeps its later value, so level
        // becomes 4 and mode stays easy.
        Analytics.logEvent("level_start", "level,3,mode,easy,level,4");
        Analytics.logTimedEvent("round", "mode,hard");
        // Ending the timed event adds its parameters to those it started with, and no new entry is
        // logged, so the list holds two events.
        Analytics.endTimedEvent("round", "score,120");

        FlurryAgent.Event logged = FlurryAgent.events.get(0);
        assertEquals("level_start", logged.name);
        assertEquals(map("level", "4", "mode", "easy"), logged.parameters);
        assertFalse(logged.timed);
        FlurryAgent.Event timed = FlurryAgent.events.get(1);
        assertTrue(timed.timed && timed.ended);
        assertEquals(map("mode", "hard", "score", "120"), timed.parameters);
        assertEquals(2, FlurryAgent.events.size());

        // An empty string gives an event with no parameters.
        Analytics.logEvent("none", "");
        // A key left without a value is dropped, so only level=3 remains.
        Analytics.logEvent("odd", "level,3,mode");
        assertEquals(map(), FlurryAgent.events.get(2).parameters);
        assertEquals(map("level", "3"), FlurryAgent.events.get(3).parameters);
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        // Expects an even number of arguments; an odd count would read past the end of the array.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void rewardedVideoIsLoadedPlayedAndFollowsThePause() {
        ActivityController<AppActivity> controller = Natives.start();
        Vungle.init("vungle-app-id");
        // The first load is reported only after queued work runs.
        idle();
        assertEquals(Arrays.asList("onAdLoaded[]"), calls);
        assertTrue(Vungle.hasAd());

        Vungle.play();
        idle();
        // A finished play reports true and is followed at once by a new load.
        assertEquals(Arrays.asList("onAdLoaded[]", "onPlayEnded[true]", "onAdLoaded[]"), calls);
        assertTrue(VunglePub.getInstance().lastPlayed.incentivized);

        controller.pause();
        // Pausing the activity makes hasAd false until resume, through AppActivity's static Vungle
        // calls.
        assertFalse(Vungle.hasAd());
        controller.resume();
        assertTrue(Vungle.hasAd());
    }
}
