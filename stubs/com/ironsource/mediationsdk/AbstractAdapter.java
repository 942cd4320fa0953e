// Stand-in for the mediation host's adapter base class: the members the adapter uses, nothing more.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stores a provider name given at construction, keeps a map from rewarded video placement to
 * listener, sends log messages to the Android log as error or info by level, and declares the
 * abstract lifecycle, rewarded video, interstitial and consent methods that a subclass must
 * implement.
 */
public abstract class AbstractAdapter {
    private final String mProviderName;
    // A HashMap, so that get(null) answers null.
    protected Map<String, RewardedVideoSmashListener> mRewardedVideoPlacementToListenerMap = new HashMap<>();

    public AbstractAdapter(String providerName) {
        mProviderName = providerName;
    }

    public String getProviderName() {
        return mProviderName;
    }

    // Level 3 is an error; lower levels are info.
    public void log(IronSourceLogger.IronSourceTag tag, String message, int logLevel) {
        if (logLevel >= 3) {
            Log.e(tag.name(), message);
        } else {
            Log.i(tag.name(), message);
        }
    }

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void initRewardedVideo(Activity activity, String appKey, String userId, JSONObject config, RewardedVideoSmashListener listener);

    public abstract void fetchRewardedVideo(JSONObject config);

    public abstract void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener);

    public abstract boolean isRewardedVideoAvailable(JSONObject config);

    public abstract void initInterstitial(Activity activity, String appKey, String userId, JSONObject config, InterstitialSmashListener listener);

    public abstract void loadInterstitial(JSONObject config, InterstitialSmashListener listener);

    public abstract boolean isInterstitialReady(JSONObject config);

    public abstract void showInterstitial(JSONObject config, InterstitialSmashListener listener);

    protected abstract void setConsent(boolean consent);
}
