// Stand-in for the Flurry analytics SDK (its init(Context, String) is not served any more): the
// events it would send are kept in memory, in the order they were logged.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    public static class Event {
        public final String name;
        public final Map<String, String> parameters;
        public final boolean timed;
        public boolean ended = false;

        Event(String name, Map<String, String> parameters, boolean timed) {
            this.name = name;
            this.parameters = new HashMap<String, String>(parameters);
            this.timed = timed;
        }
    }

    public static final List<Event> events = new ArrayList<Event>();

    /** Nothing is logged to the console here either way. */
    public static void setLogEnabled(boolean enabled) {
    }

    /** There is no service to open a session with, so the key is not used. */
    public static void init(Context context, String key) {
    }

    public static void logEvent(String name, Map<String, String> parameters, boolean timed) {
        events.add(new Event(name, parameters, timed));
    }

    /** Ends the latest running timed event of that name, updating its parameters. */
    public static void endTimedEvent(String name, Map<String, String> parameters) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event event = events.get(i);
            if (event.name.equals(name) && event.timed && !event.ended) {
                event.parameters.putAll(parameters);
                event.ended = true;
                return;
            }
        }
    }
}
