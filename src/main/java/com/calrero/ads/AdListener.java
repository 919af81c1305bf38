/*
 * Base listener for one ad's lifecycle (load, start, completion with reward, close and error);
 * subclasses override only the events they need, because every method here is empty.
 */
package com.calrero.ads;

import unnamed.AdResult;
import unnamed.AdReward;

/**
 * Receives the events of one ad; each method does nothing until overridden.
 */
public class AdListener {

    public void onAdLoaded(AdCache cache) {
    }

    public void onStart(AdCache cache) {
    }

    /** A rewarded ad was watched to the end. onAdReward follows. */
    public void onComplete(AdCache cache, AdResult result) {
    }

    public void onAdReward(AdCache cache, AdReward reward) {
    }

    /** The ad went away. onAdClosed follows. */
    public void onClose(AdCache cache) {
    }

    public void onAdClosed(AdCache cache) {
    }

    public void onError(AdError error) {
    }
}
