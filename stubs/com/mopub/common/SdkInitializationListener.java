// Stand-in for the ad SDK's initialization callback.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
