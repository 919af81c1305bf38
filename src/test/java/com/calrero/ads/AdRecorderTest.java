/*
 * Checks that AdRecorder counts shows, clicks and rewards both per ad style and per position, and
 * writes them to the "ads_adrecorder" SharedPreferences as it goes. It also checks that a fresh
 * singleton loaded from those preferences reports the same counts, and that each style total adds
 * up only its own style group.
 */
package com.calrero.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AdOrder;

@RunWith(RobolectricTestRunner.class)
public class AdRecorderTest {

    @Test
    public void countersPersistPerStyleAndPositionAndTotalsSumTheStyleGroups() {
        Context context = RuntimeEnvironment.getApplication();
        AdRecorder recorder = AdRecorder.getInstance(context);
        AdOrder order = new AdOrder(Style.interstitial).setPosition(7);
        recorder.addStyleShow(Style.interstitial, order);
        recorder.addStyleShow(Style.interstitial, order);
        // setPosition changes the shared order and returns it, so this call and every later one
        // record position 8; that is why position 7 gets no click.
        recorder.addStyleShow(Style.reward_video, order.setPosition(8));
        recorder.addStyleClick(Style.banner, order);
        recorder.addStyleReward(Style.reward_video, order);
        assertEquals(2, context.getSharedPreferences("ads_adrecorder", Context.MODE_PRIVATE)
                .getInt("adStyle_showtimes_interstitial", 0));

        // Clearing the singleton makes getInstance build a new recorder, so the reads below come
        // from the stored preferences rather than from memory.
        AdRecorder.instance = null;
        AdRecorder again = AdRecorder.getInstance(context);
        assertEquals(2, again.getStyleShows(Style.interstitial));
        assertEquals(2, again.getPositionShows(7));
        assertEquals(1, again.getPositionShows(8));
        assertEquals(1, again.getStyleClicks(Style.banner));
        assertEquals(1, again.getPositionClicks(8));
        assertEquals(0, again.getPositionClicks(7));
        assertEquals(1, again.getStyleRewardTimes(Style.reward_video));
        assertEquals(1, again.getPositionRewardTimes(8));
        assertEquals(1, again.getTotalRewardTimes());
        // The single reward_video show sets the reward-show total to 1, while the banner and
        // native show totals stay 0 because the banner only had a click.
        assertEquals(1, again.getTotalRewardShows());
        assertEquals(0, again.getTotalBannerShows());
        assertEquals(0, again.getTotalNativeShows());
    }
}
