// Stand-in for the Vungle publisher SDK (an ad network, not served): how an ad video is oriented.
package com.vungle.publisher;

public enum Orientation {
    autoRotate,
    matchVideo
}
