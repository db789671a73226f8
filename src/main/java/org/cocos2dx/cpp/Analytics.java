package org.cocos2dx.cpp;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Forwards events to Flurry; parameters come as one comma-separated string of alternating keys and
 * values, e.g. "level,3,mode,easy".
 */
public class Analytics {

    public static void endTimedEvent(String event, String parameters) {
        analyticsEvent(event, parameters, true, true);
    }

    public static void init(String key) {
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(AppActivity.getInstance(), key);
    }

    public static void logEvent(String event, String parameters) {
        analyticsEvent(event, parameters, false, false);
    }

    public static void logTimedEvent(String event, String parameters) {
        analyticsEvent(event, parameters, true, false);
    }

    private static void analyticsEvent(String event, String parameters, boolean timed, boolean end) {
        // A key with no value after it, such as the one empty token of an empty string, is left
        // out; a repeated key keeps its last value.
        String[] strings = parameters.split(",");
        HashMap<String, String> p = new HashMap<String, String>();
        for (int i = 0; i + 1 < strings.length; i += 2) {
            p.put(strings[i], strings[i + 1]);
        }
        if (end) {
            FlurryAgent.endTimedEvent(event, p);
        } else {
            FlurryAgent.logEvent(event, p, timed);
        }
    }
}
