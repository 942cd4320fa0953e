// Stand-in for the ad SDK's personal info manager: keeps and logs the consent it is given.
package com.mopub.common.privacy;

import android.util.Log;

import com.mopub.common.MoPub;

public class PersonalInfoManager {
    private Boolean mConsent;

    public void grantConsent() {
        setConsent(true);
    }

    public void revokeConsent() {
        setConsent(false);
    }

    private void setConsent(boolean consent) {
        mConsent = consent;
        Log.i(MoPub.TAG, "consent " + mConsent);
    }
}
