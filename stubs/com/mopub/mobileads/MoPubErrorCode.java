// Stand-in for the ad SDK's error codes: the one this stand-in reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * MoPub defines many more codes.
     */
    VIDEO_PLAYBACK_ERROR
}
