// Stand-in for the ad SDK's rewarded video manager: only its request parameters.
package com.mopub.mobileads;

public class MoPubRewardedVideoManager {
    /**
     * Keywords only; MoPub's takes more.
     */
    public static class RequestParameters {
        final String mKeywords;

        public RequestParameters(String keywords) {
            mKeywords = keywords;
        }
    }
}
