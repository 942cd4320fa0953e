// Stand-in for the mediation host's interstitial listener: the adapter calls nothing on it.
package com.ironsource.mediationsdk.sdk;

/**
 * Empty here; ironSource's declares interstitial callbacks.
 */
public interface InterstitialSmashListener {
}
