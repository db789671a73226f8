// Stand-in for the Vungle publisher SDK (an ad network, not served): what an app hears of its ads.
package com.vungle.publisher;

public interface EventListener {
    void onAdEnd(boolean wasCallToActionClicked);
    void onAdStart();
    void onAdUnavailable(String reason);
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
    void onAdPlayableChanged(boolean isAdPlayable);
}
