/*
 * One callback that hands back an order's loaded ad source and its creative cache.
 */
package com.calrero.ads;

import unnamed.AdSource;
import unnamed.AdSourceCache;

/**
 * Receives what an order loaded: the ad source and its creative.
 */
public interface AdCallback {

    void onLoaded(AdSource source, AdSourceCache cache);
}
