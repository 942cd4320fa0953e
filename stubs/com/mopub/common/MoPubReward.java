// Stand-in for the ad SDK's reward, handed with a completion; the adapter reads nothing of it.
package com.mopub.common;

/**
 * Empty here; MoPub's carries label and amount.
 */
public class MoPubReward {
}
