// Stand-in for the ad SDK's rewarded videos: holds one loaded ad per ad unit id and plays it once.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener sListener;
    private static final Set<String> sLoadedAdUnitIds = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    /**
     * Every load succeeds here on the next main-looper turn, with no network request; MoPub's
     * loads can fail with a load failure.
     */
    public static void loadRewardedVideo(final String adUnitId, MoPubRewardedVideoManager.RequestParameters parameters) {
        if (MoPub.getPersonalInformationManager() == null) {
            throw new IllegalStateException("loadRewardedVideo before the SDK is initialized");
        }
        Log.i(MoPub.TAG, "loadRewardedVideo " + adUnitId + " keywords " + parameters.mKeywords);
        post(() -> {
            sLoadedAdUnitIds.add(adUnitId);
            sListener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoadedAdUnitIds.contains(adUnitId);
    }

    /**
     * Nothing is displayed here: all three callbacks come in one looper task.
     */
    public static void showRewardedVideo(final String adUnitId) {
        post(() -> {
            if (sLoadedAdUnitIds.remove(adUnitId)) {
                sListener.onRewardedVideoStarted(adUnitId);
                sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                sListener.onRewardedVideoClosed(adUnitId);
            } else {
                sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
