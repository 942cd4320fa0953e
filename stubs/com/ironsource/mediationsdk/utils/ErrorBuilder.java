// Stand-in for the mediation host's error builder: the one error the adapter reports.
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ErrorBuilder {
    public static IronSourceError buildNoAdsToShowError(String adUnit) {
        return new IronSourceError(1, "No ads to show for " + adUnit);
    }
}
