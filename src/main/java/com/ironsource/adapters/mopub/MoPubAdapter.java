/*
 * Adapts the MoPub SDK to the mediation layer's rewarded video interface. The first
 * initRewardedVideo call starts MoPub's initialization on the main thread. Ad unit ids that arrive
 * before it finishes are queued and loaded once it does. MoPub's callbacks are routed back to the
 * listener registered under the callback's ad unit id. Consent given through setConsent is held
 * until MoPub's personal info manager can take it, and is then applied before a load. Interstitial
 * calls are accepted but do nothing.
 */
package com.ironsource.adapters.mopub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.IntegrationData;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MoPubAdapter extends AbstractAdapter implements MoPubRewardedVideoListener {
	// get adapter version
	@Override
	public String getVersion(){return VERSION;}
	/**
	 * Reported by getVersion and also stamped into the integration data built by
	 * getIntegrationData.
	 */
	private static final String VERSION = "4.1.3";

	@Override
	public String getCoreSDKVersion(){return "5.2.0";}

    /**
     * Becomes true as soon as the first initialization is started, not when MoPub reports it
     * finished; fetchRewardedVideo and showRewardedVideo only check this flag.
     */
    private AtomicBoolean mIsInitialized = new AtomicBoolean();
    // ad unit ids whose load waits for MoPub's initialization to finish; null once it has
    private Set<String> mAdUnitIdsWaitingForInit = new HashSet<>();
    // config key of the ad unit id
    private final String AD_UNIT_ID = "adUnitId";

    /**
     * Only used to build mRequestParameters.
     */
    private String TP_PARAM = "imext";
    /**
     * Pending consent value: null means nothing is waiting to be applied; true grants and false
     * revokes the next time applyConsentIfNeeded reaches MoPub.
     */
    private Boolean mConsentToApply = null;

    /**
     * One shared parameters object is passed to every load for every ad unit id.
     */
    private MoPubRewardedVideoManager.RequestParameters mRequestParameters = new MoPubRewardedVideoManager.RequestParameters(TP_PARAM);
    /**
     * Set when a video starts, so the completion callback, which receives a set of ids rather than
     * one, can find the listener to reward.
     */
    private String mCurrentRewardedVideoIdPlaying;

    /**
     * Instances are created through startAdapter.
     */
    private MoPubAdapter (String providerName) {
        super(providerName);
    }

    /**
     * Lists the MoPub activities that must be declared in the host app for this network.
     */
    public static IntegrationData getIntegrationData(Activity activity) {
        IntegrationData integrationData = new IntegrationData("MoPub", VERSION);
        integrationData.activities = new String[] {"com.mopub.mobileads.MoPubActivity","com.mopub.mobileads.MraidActivity","com.mopub.common.MoPubBrowser","com.mopub.mobileads.MraidVideoPlayerActivity"};
        return integrationData;
    }

    public static MoPubAdapter startAdapter(String providerName) {
		return new MoPubAdapter(providerName);
	}


    /*************************************************************************************************************************
     ************************************************* LIFE CYCLE HANDLERS ***************************************************
     *************************************************************************************************************************/
    /**
     Forwards the activity's foreground lifecycle events to MoPub.
     */
    @Override
    public void onResume(Activity activity) {
        // Create, start and resume are all forwarded on every resume, so MoPub receives the full
        // start sequence each time the host comes to the foreground.
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":onResume()", 1);
        MoPub.onCreate(activity);
        MoPub.onStart(activity);
        MoPub.onResume(activity);
    }

    /**
     Forwards the activity's background lifecycle events to MoPub.
     */
    @Override
    public void onPause(Activity activity) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":onPause()", 1);
        MoPub.onPause(activity);
        MoPub.onStop(activity);
    }

    /*************************************************************************************************************************
     ********************************************** REWARDED VIDEO API ******************************************************
     ************************************************************************************************************************/
    /**
     Initializes the MoPub SDK once with the ad unit id from the configuration and loads a rewarded video.
     */
    @Override
    public void initRewardedVideo(final Activity activity, String appKey, String userId, final JSONObject config, RewardedVideoSmashListener listener) {
        // optString yields an empty string for a missing key, so a missing or empty ad unit id
        // reports the ad as unavailable, logs it, and returns without initializing anything; with
        // no listener it returns silently.
        if (TextUtils.isEmpty(config.optString(AD_UNIT_ID))) {
            if (listener != null) {
                listener.onRewardedVideoAvailabilityChanged(false);
                reportEmptyConfigField("initRewardedVideo", AD_UNIT_ID, listener);
            }
            return;
        }

        // map the ad unit id to the listener to be able to send callbacks by ad unit id
        if (!TextUtils.isEmpty(config.optString(AD_UNIT_ID)) && listener != null) {
            // A second init for the same ad unit id replaces the earlier listener, so callbacks go
            // only to the latest one.
            mRewardedVideoPlacementToListenerMap.put(config.optString(AD_UNIT_ID), listener);
        }

        // The initialization state, the waiting set and the loads below are only touched inside
        // this main-thread runnable and the init callback it registers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the first call initializes the SDK, and it configures the SDK with that
                // call's ad unit id. Every later call just loads for its own id, once the
                // initialization has finished.
                if (mIsInitialized.compareAndSet(false, true)) {
                    // MoPub is configured with the ad unit id of the first call only.
                    final SdkConfiguration sdkConfiguration =
                            new SdkConfiguration.Builder(config.optString(AD_UNIT_ID)).build();
                    MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            // The rewarded video listener is set after initialization and before
                            // any load, so load callbacks reach this adapter.
                            MoPubRewardedVideos.setRewardedVideoListener(MoPubAdapter.this);
                            loadRewardedVideo(config.optString(AD_UNIT_ID));
                            // Example: init calls for A, B and C before MoPub finishes; A starts
                            // initialization, B and C are queued, and on finish A is loaded, then
                            // B and C.
                            for (String adUnitId : mAdUnitIdsWaitingForInit) {
                                loadRewardedVideo(adUnitId);
                            }
                            // Null marks initialization as finished, so later init calls take the
                            // direct load branch instead of queuing.
                            mAdUnitIdsWaitingForInit = null;
                        }
                    });
                } else if (mAdUnitIdsWaitingForInit != null) {
                    // Being a set, a repeated ad unit id is queued once and loaded once.
                    mAdUnitIdsWaitingForInit.add(config.optString(AD_UNIT_ID));
                } else {
                    // fetch the rewarded video
                    loadRewardedVideo(config.optString(AD_UNIT_ID));
                }
            }
        });
    }

    /**
     Initiates a reload of the ad when the SDK is already initialized.
     */
    @Override
    public void fetchRewardedVideo(JSONObject config) {
        // With an empty id, or before any initialization has started, this does nothing and no
        // listener is notified.
        if (!TextUtils.isEmpty(config.optString(AD_UNIT_ID)) && mIsInitialized.get()) {
            loadRewardedVideo(config.optString(AD_UNIT_ID));
        }
    }


    @Override
    public void showRewardedVideo(final JSONObject config, RewardedVideoSmashListener listener) {

        try {
            // Availability is checked on the calling thread, while the show itself is posted to
            // the main thread; a failure is reported to the listener at once.
            if (mIsInitialized.get() && isRewardedVideoAvailable(config)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideos.showRewardedVideo(config.optString(AD_UNIT_ID));
                    }
                });
            } else if (listener != null) {
                listener.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
            }
        }
    }

    @Override
    public synchronized boolean isRewardedVideoAvailable(JSONObject config) {

        // An empty id and any exception from MoPub both count as unavailable.
        String adUnitId = config.optString(AD_UNIT_ID);
        try {
            if (!TextUtils.isEmpty(adUnitId)) {
                return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


/****************************************************************************************************************************
 ***************************************** REWARDED VIDEO  LISTENER METHODS *************************************************
 ***************************************************************************************************************************/
    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + ":onRewardedVideoLoadSuccess():", 1);

        // Each callback looks up the listener by the callback's ad unit id; ids with no registered
        // listener are only logged.
        RewardedVideoSmashListener listener = mRewardedVideoPlacementToListenerMap.get(adUnitId);
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode ) {
        log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + ":onRewardedVideoLoadFailure(): errorCode: " + errorCode.toString(), 1);

        RewardedVideoSmashListener listener = mRewardedVideoPlacementToListenerMap.get(adUnitId);
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(false);
        }
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + ":onRewardedVideoStarted():", 1);

        // Recorded before notifying, for use by onRewardedVideoCompleted.
        mCurrentRewardedVideoIdPlaying = adUnitId;
        RewardedVideoSmashListener listener = mRewardedVideoPlacementToListenerMap.get(adUnitId);
        if (listener != null) {
            // Opened is reported before started.
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + ":onRewardedVideoPlaybackError(): errorCode: " + errorCode.toString(), 1);

        RewardedVideoSmashListener listener = mRewardedVideoPlacementToListenerMap.get(adUnitId);
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
        }
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + ":onRewardedVideoClicked():", 1);

        RewardedVideoSmashListener listener = mRewardedVideoPlacementToListenerMap.get(adUnitId);
        if (listener != null) {
            listener.onRewardedVideoAdClicked();
        }
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + ":onRewardedVideoClosed():", 1);

        RewardedVideoSmashListener listener = mRewardedVideoPlacementToListenerMap.get(adUnitId);
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }

        // After closing, the same ad unit id is reloaded, so its next availability arrives through
        // the load success or failure callbacks.
        loadRewardedVideo(adUnitId);
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + ":onRewardedVideoCompleted():", 1);

        // The listener comes from the last started ad unit id, not from the ids MoPub passes in;
        // nothing is reported if no video has started.
        RewardedVideoSmashListener listener = mRewardedVideoPlacementToListenerMap.get(mCurrentRewardedVideoIdPlaying);
        if (mCurrentRewardedVideoIdPlaying != null && listener != null) {
            listener.onRewardedVideoAdRewarded();
            listener.onRewardedVideoAdEnded();
        }
    }

    /*************************************************************************************************************************
     *************************************************** PRIVATE METHODS *****************************************************
     *************************************************************************************************************************/
    private void loadRewardedVideo(String adUnitId) {
        // Any pending consent is applied before each load, so consent set before MoPub was ready
        // still takes effect on the next load.
        try {
            applyConsentIfNeeded();

            MoPubRewardedVideos.loadRewardedVideo(adUnitId, mRequestParameters);
        } catch (Exception e) {
            // if smash level listener was set
            if (mRewardedVideoPlacementToListenerMap.get(adUnitId) == null || !mRewardedVideoPlacementToListenerMap.containsKey(adUnitId)) {
                return;
            }
            // report the failed load as unavailable
            mRewardedVideoPlacementToListenerMap.get(adUnitId).onRewardedVideoAvailabilityChanged(false);
        }
    }


	/*************************************************************************************************************************
	 ************************************************  INTERSTITIAL API ******************************************************
     ************************************************************************************************************************/

    @Override
    public void initInterstitial(Activity activity, String appKey, String userId, JSONObject config, InterstitialSmashListener smashListener) {

    }

    /**
     * Interstitials are not served here: init, load and show do nothing.
     */
    @Override
    public void loadInterstitial(JSONObject config, InterstitialSmashListener listener) {

    }

    @Override
    public boolean isInterstitialReady(JSONObject config) {
        // Always false, matching the empty interstitial methods.
        return false;
    }

    @Override
    public void showInterstitial(JSONObject config, InterstitialSmashListener listener) {

    }

    /*************************************************************************************************************************
     ******************************************************* UTILITIES *******************************************************
     ************************************************************************************************************************/
    /**
     * Log error to IronSource's logger
     *
     * @param methodName the method that has been called
     * @param parameter  the missing parameter
     * @param listener   relevant listener for the report
     */
    private void reportEmptyConfigField(String methodName, String parameter, RewardedVideoSmashListener listener) {
        // Only logs; the caller notifies the listener itself.
        log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " " + methodName + " empty " + parameter, 3);
    }

    /**
     * Applies mConsentToApply at most once and clears it; with nothing pending it returns at once.
     */
    private void applyConsentIfNeeded() {
        if (mConsentToApply == null) {
            return;
        }

        final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        // If MoPub has no personal info manager yet, the value stays pending and is retried on the
        // next load or setConsent call.
        if (personalInformationManager == null) {
            return;
        }

        if (mConsentToApply) {
            log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " setConsent:grantConsent", 1);
            personalInformationManager.grantConsent();
        } else {
            log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " setConsent:revokeConsent", 1);
            personalInformationManager.revokeConsent();
        }

        // Cleared only after it has been applied, so each setConsent reaches MoPub once.
        mConsentToApply = null;
    }

    @Override
    protected synchronized void setConsent(boolean consent) {
        mConsentToApply = consent;
        applyConsentIfNeeded();
    }

}
