/*
 * Drives the MoPub adapter the way the mediation host would, and checks both what reaches the
 * host's listener and what the ad SDK classes log. Each test calls adapter methods, then idles the
 * main looper so that the tasks the ad SDK posts (initialization finishing, loads, plays) run
 * before the assertions. Results are read two ways: the ordered event strings that Events
 * collects, and the ad SDK's log lines under MoPub.TAG through adSdkLog. Static state in the ad
 * SDK classes outlives a test, so the personal info manager is cleared before each test, and every
 * test uses ad unit ids of its own so that ids loaded by another test don't count.
 */
package com.ironsource.adapters.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.IntegrationData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoPubAdapterTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, adapter and
     * recorder; static state in the ad SDK classes is not renewed this way.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MoPubAdapter adapter = MoPubAdapter.startAdapter("MoPub");
    private final Events events = new Events();

    /**
     * Clearing the manager makes every test start as if the ad SDK had never been initialized:
     * loads throw, and consent waits until this test's own initialization finishes.
     */
    @Before
    public void startWithAdSdkUninitialized() throws Exception {
        // Robolectric keeps static fields from one test to the next.
        Field manager = MoPub.class.getDeclaredField("sPersonalInfoManager");
        // The field is private, so reflection needs access switched on; the target is null because
        // the field is static.
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void hostLoadsAdapterAndReadsItsIntegrationData() {
        assertEquals("MoPub", adapter.getProviderName());
        assertEquals("4.1.3", adapter.getVersion());
        assertEquals("5.2.0", adapter.getCoreSDKVersion());
        IntegrationData data = MoPubAdapter.getIntegrationData(activity);
        assertEquals("MoPub", data.name);
        assertEquals("4.1.3", data.version);
        assertEquals(4, data.activities.length);
    }

    /**
     * One resume must log create, start and resume, and one pause must log pause and stop, in
     * exactly that order.
     */
    @Test
    public void lifecycleSendsCreateStartResumeThenPauseStop() {
        adapter.onResume(activity);
        adapter.onPause(activity);
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop"), adSdkLog());
    }

    /**
     * Three inits (init-a, then init-c before initialization has finished, then init-b after) must
     * log initializeSdk exactly once in all, while each listener still gets a single available
     * true for its own id.
     */
    @Test
    public void initLoadsAndALaterInitOnlyLoadsItsOwnId() throws Exception {
        adapter.initRewardedVideo(activity, "key", "user", config("init-a"), events);
        // Called again before the ad SDK's initialization has finished: loads once it has.
        Events waiting = new Events();
        adapter.initRewardedVideo(activity, "key", "user", config("init-c"), waiting);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("available true"), events);
        assertEquals(Arrays.asList("available true"), waiting);
        assertTrue(adapter.isRewardedVideoAvailable(config("init-a")));

        Events second = new Events();
        // Initialization has already finished here, so one idle is enough for this id to load and
        // report available.
        adapter.initRewardedVideo(activity, "key", "user", config("init-b"), second);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("available true"), second);
        assertTrue(adapter.isRewardedVideoAvailable(config("init-b")));
        assertEquals(1, adSdkLog().stream().filter(line -> line.startsWith("initializeSdk")).count());
    }

    @Test
    public void initWithEmptyAdUnitIdReportsUnavailableAndLeavesAdSdkAlone() throws Exception {
        // The second call, with a null listener, must not throw, and events shows that the first
        // listener got available false only once.
        adapter.initRewardedVideo(activity, "key", "user", config(""), events);
        adapter.initRewardedVideo(activity, "key", "user", config(""), null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("available false"), events);
        // The empty id is logged as an error under the INTERNAL tag, and the ad SDK sees no
        // lifecycle, init or load call, so its manager stays null.
        ShadowLog.LogItem error = ShadowLog.getLogsForTag("INTERNAL").get(0);
        assertEquals(Log.ERROR, error.type);
        assertEquals("MoPub initRewardedVideo empty adUnitId", error.msg);
        assertEquals(Collections.emptyList(), adSdkLog());
        assertNull(MoPub.getPersonalInformationManager());
        assertFalse(adapter.isRewardedVideoAvailable(config("")));
    }

    @Test
    public void showPlaysTheAdThenReloadsItAndFailsWithoutAnAd() throws Exception {
        // Expected trace: the show before init fails; init reports available true; show-none,
        // never loaded, fails; the loaded ad's started, completed and closed become opened,
        // started, rewarded, ended and closed; the reload after closing gives the last available
        // true, which is why the ad is still available at the end.
        adapter.showRewardedVideo(config("show"), events);
        adapter.initRewardedVideo(activity, "key", "user", config("show"), events);
        ShadowLooper.idleMainLooper();
        adapter.showRewardedVideo(config("show-none"), events);
        adapter.showRewardedVideo(config("show"), events);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("show failed", "available true", "show failed",
                "opened", "started", "rewarded", "ended", "closed", "available true"), events);
        assertTrue(adapter.isRewardedVideoAvailable(config("show")));
    }

    @Test
    public void consentWaitsForThePersonalInfoManagerAndIsAppliedOnce() throws Exception {
        // No manager exists yet, so nothing is logged here. The log then shows consent true
        // applied just after initializeSdk and before the first load, not again on the fetch's
        // load, and consent false applied at once because the manager now exists.
        adapter.setConsent(true);
        assertEquals(Collections.emptyList(), adSdkLog());
        adapter.initRewardedVideo(activity, "key", "user", config("consent"), events);
        ShadowLooper.idleMainLooper();
        adapter.fetchRewardedVideo(config("consent"));
        ShadowLooper.idleMainLooper();
        adapter.setConsent(false);
        assertEquals(Arrays.asList("initializeSdk consent", "consent true", "loadRewardedVideo consent",
                "loadRewardedVideo consent", "consent false"), adSdkLog());
    }

    @Test
    public void fetchReloadsOnlyOnceInitializationHasBegun() throws Exception {
        // Both fetches before the first main-looper task has run add no event.
        adapter.fetchRewardedVideo(config("fetch"));
        adapter.initRewardedVideo(activity, "key", "user", config("fetch"), events);
        adapter.fetchRewardedVideo(config("fetch"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Initialization has begun but not finished: the load throws and the adapter reports it.
        adapter.fetchRewardedVideo(config("fetch"));
        // Initialization now finishes, and the init's load gives the first available true.
        ShadowLooper.idleMainLooper();
        // The empty id adds no event; the fetch after it reloads and gives the last available
        // true.
        adapter.fetchRewardedVideo(config(""));
        adapter.fetchRewardedVideo(config("fetch"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("available false", "available true", "available true"), events);
    }

    @Test
    public void adSdkCallbacksAreForwardedToTheListenerOfTheirId() throws Exception {
        // Nothing idles the looper in this test, so the init's own load never completes, and only
        // the direct calls below produce events.
        adapter.initRewardedVideo(activity, "key", "user", config("callbacks"), events);
        adapter.onRewardedVideoLoadFailure("callbacks", MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        adapter.onRewardedVideoPlaybackError("callbacks", MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        adapter.onRewardedVideoClicked("callbacks");
        // The expected list ends at clicked: this completion, with no show started, yields no
        // rewarded.
        adapter.onRewardedVideoCompleted(Collections.singleton("callbacks"), new MoPubReward());
        assertEquals(Arrays.asList("available false", "show failed", "clicked"), events);
    }

    @Test
    public void interstitialsAreNeverReady() throws Exception {
        assertFalse(adapter.isInterstitialReady(config("interstitial")));
    }

    /**
     * Holds only adUnitId, passed on as given, so an empty string reaches the adapter's empty-id
     * path.
     */
    private static JSONObject config(String adUnitId) throws Exception {
        return new JSONObject().put("adUnitId", adUnitId);
    }

    /**
     * Drops everything from " keywords" on, so "loadRewardedVideo consent keywords X" reads
     * "loadRewardedVideo consent" and assertions don't depend on the keywords the adapter sends;
     * lines without that part, such as "initializeSdk consent", stay whole.
     */
    private static List<String> adSdkLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MoPub.TAG)) {
            lines.add(item.msg.split(" keywords")[0]);
        }
        return lines;
    }

    /**
     * Being both a list and the listener lets a test compare the callbacks received, in order,
     * against Arrays.asList through ArrayList's element-wise equals; show failed leaves out the
     * error so that assertions don't depend on its text.
     */
    private static class Events extends ArrayList<String> implements RewardedVideoSmashListener {
        public void onRewardedVideoAvailabilityChanged(boolean available) { add("available " + available); }
        public void onRewardedVideoAdOpened() { add("opened"); }
        public void onRewardedVideoAdStarted() { add("started"); }
        public void onRewardedVideoAdClicked() { add("clicked"); }
        public void onRewardedVideoAdRewarded() { add("rewarded"); }
        public void onRewardedVideoAdEnded() { add("ended"); }
        public void onRewardedVideoAdClosed() { add("closed"); }
        public void onRewardedVideoAdShowFailed(IronSourceError error) { add("show failed"); }
    }
}
