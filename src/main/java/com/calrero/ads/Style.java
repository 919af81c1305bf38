/*
 * Lists the ad styles and groups them into the sets for full-screen, rewarded, native and banner
 * ads; each group call returns a new one-element array, so callers may change it freely.
 */
package com.calrero.ads;

/**
 * Ad styles. The name of each is the suffix of its AdRecorder counters.
 */
public enum Style {
    unknown, interstitial, reward_video, native_feed, banner;

    public String getName() {
        // Returns the declared constant name, so renaming a constant renames every counter built
        // from it.
        return name();
    }

    public static Style[] getAllFull() {
        return new Style[]{interstitial};
    }

    public static Style[] getAllReward() {
        return new Style[]{reward_video};
    }

    public static Style[] getAllNative() {
        return new Style[]{native_feed};
    }

    public static Style[] getAllBanner() {
        return new Style[]{banner};
    }
}
