// The start: does the mediation host's part, loading the adapter and serving one rewarded video.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.adapters.mopub.MoPubAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoPubAdapterExample {
    @Test
    public void run() throws Exception {
        // Sends every android.util.Log line, the adapter's and the ad SDK's, to standard output,
        // so they interleave with the printlns below.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume; the adapter gets it as the
        // context for integration data, lifecycle calls and initialization.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractAdapter adapter = MoPubAdapter.startAdapter("MoPub");
        System.out.println("provider " + adapter.getProviderName() + ", version " + adapter.getVersion()
                + ", core SDK " + adapter.getCoreSDKVersion());
        IntegrationData data = MoPubAdapter.getIntegrationData(activity);
        System.out.println("integration " + data.name + " " + data.version + " " + Arrays.toString(data.activities));

        // The tests expect this first resume to send onCreate, onStart and onResume to the ad SDK.
        adapter.onResume(activity);
        // Given before initialization, consent is held until the ad SDK's personal info manager
        // exists; the tests expect a consent true line right after initializeSdk.
        adapter.setConsent(true);
        JSONObject config = new JSONObject().put("adUnitId", "example-ad-unit");
        RewardedVideoSmashListener listener = new RewardedVideoSmashListener() {
            public void onRewardedVideoAvailabilityChanged(boolean available) { System.out.println("availability " + available); }
            public void onRewardedVideoAdOpened() { System.out.println("opened"); }
            public void onRewardedVideoAdStarted() { System.out.println("started"); }
            public void onRewardedVideoAdClicked() { System.out.println("clicked"); }
            public void onRewardedVideoAdRewarded() { System.out.println("rewarded"); }
            public void onRewardedVideoAdEnded() { System.out.println("ended"); }
            public void onRewardedVideoAdClosed() { System.out.println("closed"); }
            public void onRewardedVideoAdShowFailed(IronSourceError error) { System.out.println("show failed " + error); }
        };
        // The same config goes to every later call, because the adapter ties the ad and its
        // listener to the adUnitId in it.
        adapter.initRewardedVideo(activity, "appKey", "userId", config, listener);
        // Initialization and the load are posted to the main looper, so without this idle nothing
        // has loaded and the next line would print false; after it, availability true has been
        // printed.
        ShadowLooper.idleMainLooper();
        System.out.println("isRewardedVideoAvailable " + adapter.isRewardedVideoAvailable(config));
        adapter.showRewardedVideo(config, listener);
        // Runs the play: the tests expect opened, started, rewarded, ended and closed, then
        // availability true once the ad reloads.
        ShadowLooper.idleMainLooper();
        // The tests expect this to send onPause and onStop.
        adapter.onPause(activity);
    }
}
