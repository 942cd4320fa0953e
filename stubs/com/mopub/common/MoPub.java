// Stand-in for the ad SDK's entry point: logs the lifecycle and initializes on a post to the main looper.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    public static final String TAG = "AdSdk";
    // Null until an initialization has finished.
    private static PersonalInfoManager sPersonalInfoManager;

    /**
     * The lifecycle calls only log here, whereas MoPub passes them on to its lifecycle listeners.
     */
    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk " + configuration.getAdUnitId());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sPersonalInfoManager == null) {
                sPersonalInfoManager = new PersonalInfoManager();
            }
            listener.onInitializationFinished();
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }
}
