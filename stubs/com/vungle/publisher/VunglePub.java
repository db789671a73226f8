// Stand-in for the Vungle publisher SDK (an ad network, not served): after init one ad is ready;
// a played ad is watched to its end, then the next one is ready. While the app is paused no ad is
// playable. Listeners hear of it later, on the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class VunglePub {

    static final int VIDEO_MILLIS = 15000;
    private static final VunglePub instance = new VunglePub();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdConfig globalAdConfig = new AdConfig();
    private List<EventListener> listeners = Arrays.asList();
    private boolean resumed = false;
    private boolean adReady = false;
    /** The override config of the ad last played. */
    public AdConfig lastPlayed = null;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        prepareAd();
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = Arrays.asList(listeners);
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable() {
        return resumed && adReady;
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        resumed = true;
    }

    public void playAd(final AdConfig overrideConfig) {
        handler.post(new Runnable() {
            public void run() {
                if (!isAdPlayable()) {
                    for (EventListener l : listeners) l.onAdUnavailable("No ad is ready");
                    return;
                }
                adReady = false;
                lastPlayed = overrideConfig;
                for (EventListener l : listeners) l.onAdPlayableChanged(false);
                // No video is shown: every callback fires at once, reporting a full 15000 ms view.
                for (EventListener l : listeners) l.onAdStart();
                for (EventListener l : listeners) l.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                for (EventListener l : listeners) l.onAdEnd(false);
                prepareAd();
            }
        });
    }

    private void prepareAd() {
        handler.post(new Runnable() {
            public void run() {
                adReady = true;
                for (EventListener l : listeners) l.onAdPlayableChanged(true);
            }
        });
    }
}
