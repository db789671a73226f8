// Stand-in for the Vungle publisher SDK (an ad network, not served): how an ad is played.
package com.vungle.publisher;

public class AdConfig {

    public Orientation orientation = Orientation.matchVideo;
    public boolean soundEnabled = true;
    public boolean incentivized = false;

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }
}
