/*
 * Keeps persistent per-style and per-position counters of ad rewards, shows and clicks in a named
 * preference store reached through a lazily created singleton. Each add call for a style also
 * increments the counter of the order's position. Totals are sums of the stored per-style counters
 * over a style group.
 */
package com.calrero.ads;

import android.content.Context;

import com.calrero.fwk.utils.PrefStore;
import com.calrero.fwk.utils.PrefStoreProvider;

import unnamed.AdOrder;

public class AdRecorder {
    private PrefStore store;

    public static AdRecorder instance;

    private AdRecorder(Context context) {
        store = PrefStoreProvider.get(context, "ads_adrecorder");
    }

    /**
     * The first caller's context opens the store; later contexts are ignored once the instance
     * exists.
     */
    public static synchronized AdRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new AdRecorder(context);
        }
        return instance;
    }

    public int getTotalRewardTimes() {
        // Sums the stored reward counters of every style in Style.getAllReward().
        Style[] styles = Style.getAllReward();
        int result = 0;
        for (Style style : styles) {
            result = result + getStyleRewardTimes(style);
        }
        return result;
    }

    public int getPositionRewardTimes(int position) {
        // A missing key reads as 0, so a position that was never rewarded reports 0.
        return store.getInt("adPosition_rewardtimes_" + position,
                0);
    }

    public int getStyleRewardTimes(Style style) {
        return store.getInt("adStyle_rewardtimes_" + style.getName(),
                0);
    }

    public void addStyleReward(Style style,AdOrder order) {
        // Read-modify-write: the first reward of a style moves its counter from 0 to 1, then the
        // order's position counter goes up as well.
        int curTimes = getStyleRewardTimes(style) + 1;
        this.store.putInt("adStyle_rewardtimes_" + style.getName(), curTimes);
        addPositionReward(order.getPosition());
    }

    public int addPositionReward(int position) {
        int curTimes = getPositionRewardTimes(position) + 1;
        this.store.putInt("adPosition_rewardtimes_" + position,
                curTimes);
        return curTimes;
    }
    /**
     * Counts shows of reward styles, not reward grants, which getTotalRewardTimes sums.
     */
    public int getTotalRewardShows() {
        Style[] styles = Style.getAllReward();
        int result = 0;
        for (Style style : styles) {
            result = result + getStyleShows(style);
        }
        return result;
    }

    /**
     * Returns the new count; e.g. the first show at position 3 stores and returns 1.
     */
    public int addPositionShow(int position) {
        int curTimes = getPositionShows(position) + 1;
        this.store.putInt("adPosition_showtimes_" + position,
                curTimes);
        return curTimes;
    }

    public int getTotalNativeShows() {
        Style[] styles = Style.getAllNative();
        int result = 0;
        for (Style style : styles) {
            result = result + getStyleShows(style);
        }
        return result;
    }

    public int getPositionClicks(int position) {
        return this.store.getInt("adPosition_clicktimes_" + position,
                0);
    }

    public int getStyleClicks(Style style) {
        return store.getInt("adStyle_clicktimes_" + style.getName(),
                0);
    }

    /**
     * Also bumps the click counter of the order's position, so the order must not be null.
     */
    public void addStyleClick(Style style,AdOrder order) {
        int curTimes = getStyleClicks(style) + 1;
        this.store.putInt("adStyle_clicktimes_" + style.getName(), curTimes);

        addPositionClick(order.getPosition());
    }

    public int addPositionClick(int position) {
        int curTimes = getPositionClicks(position) + 1;
        this.store.putInt("adPosition_clicktimes_" + position,
                curTimes);
        return curTimes;
    }
    public int getTotalBannerShows() {
        Style[] styles = Style.getAllBanner();
        int result = 0;
        for (Style style : styles) {
            result = result + getStyleShows(style);
        }
        return result;
    }

    public int getPositionShows(int position) {
        return this.store.getInt("adPosition_showtimes_" + position, 0);
    }

    public int getStyleShows(Style style) {
        return store.getInt("adStyle_showtimes_" + style.getName(), 0);
    }

    /**
     * For the first show of a style at position 3, both its style counter and
     * adPosition_showtimes_3 go from 0 to 1.
     */
    public void addStyleShow(Style style,AdOrder order) {
        int curTimes = getStyleShows(style) + 1;
        this.store.putInt("adStyle_showtimes_" + style.getName(), curTimes);
        addPositionShow(order.getPosition());
    }

}
