/*
 * Exercises the score reward and boss reward dialogs inside a Robolectric activity. Each test
 * pauses the Choreographer and steps the main looper 16 ms at a time, so animations and the
 * waiting bar advance frame by frame. The tests then check the cash credited through CashManager,
 * banner ads in their containers, "RewardReporter" show logs, and which dialog ShadowDialog
 * reports as latest. The boss tests cover the watched-video path, the no-ad path, and the
 * full-screen ad played on close, which depends on red-packet counters in the "reward_manager"
 * preferences.
 */
package com.rallevik.cash.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrero.ads.AdCache;
import com.rallevik.cash.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.AdSourceCache;
import unnamed.CashManager;
import unnamed.RewardProvider;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // With the Choreographer paused, frames are drawn only when idle moves the clock.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Frame by frame: a paused Choreographer draws one frame per clock step. */
    private static void idle(long millis) {
        // Rounds up to whole 16 ms steps: idle(1700) runs 107 steps, 1712 ms in total.
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Robolectric moves no window focus: give it back as the window manager does. */
    private static void regainFocus(Dialog dialog) {
        ShadowViewRootImpl root = Shadow.extract(dialog.getWindow().getDecorView().getParent());
        root.callWindowFocusChanged(true);
    }

    private static int banners(Dialog dialog, int id) {
        return ((ViewGroup) dialog.findViewById(id)).getChildCount();
    }

    private static int showReports() {
        // Only messages starting with "show" are counted, so other reports under the tag are left
        // out.
        return ShadowLog.getLogsForTag("RewardReporter").stream()
                .mapToInt(log -> log.msg.startsWith("show") ? 1 : 0).sum();
    }

    @Test
    public void scoreRewardCreditsOnceShowsBannerAndClosesOnCompletedBar() {
        ScoreRewardDialog dialog = new ScoreRewardDialog(activity);
        dialog.showReward(1, 2500);
        // Cash is credited at showReward, before any click; 2500 shows as a $0.25 balance.
        assertEquals(2500, CashManager.getInstance().getCash());
        assertEquals("Balance: $0.25", text(dialog, R.id.tv_score_reward_money_total));
        assertEquals(1, banners(dialog, R.id.fl_score_reward_ad_banner));
        Map<ViewGroup, AdCache> shown = ReflectionHelpers.getField(RewardProvider.getRewardManager(), "shownBanners");
        // The banner in the container was loaded for the dialog's own activity.
        assertSame(activity, shown.get(dialog.findViewById(R.id.fl_score_reward_ad_banner)).getOrder().getActivity());
        View accept = dialog.findViewById(R.id.wp_score_reward_accept);
        idle(1700);
        assertEquals("$0.250", text(dialog, R.id.tv_score_reward_money_get));
        // At about 1.7 s the waiting bar has not completed its two-second fill, so this click
        // leaves the dialog open; 600 ms later the same click closes it.
        accept.performClick();
        assertTrue(dialog.isShowing());
        idle(600);
        accept.performClick();
        assertFalse(dialog.isShowing());
        // Closing adds nothing more, so the reward is credited only once.
        assertEquals(2500, CashManager.getInstance().getCash());
    }

    @Test
    public void bossChestOpensAfterTheWatchedAdAndAcceptTellsTheListener() {
        List<OnRedPkgDismissListener.TAG> closed = new ArrayList<>();
        BossRewardDialog dialog = new BossRewardDialog(activity);
        dialog.setDismissListener(closed::add);
        dialog.showReward(2500, false);
        // Showing with an ad reports one "show"; the no-ad test expects none.
        assertEquals(1, showReports());
        LottieAnimationView chest = dialog.findViewById(R.id.anim_boss_reward_chest);
        ValueAnimator loop = ReflectionHelpers.getField(chest, "animator");
        assertTrue(loop.isRunning());
        ShadowValueAnimator shadowLoop = Shadow.extract(loop);
        // The chest's Lottie animator loops with infinite repeats until the chest is clicked.
        assertEquals(ValueAnimator.INFINITE, shadowLoop.getActualRepeatCount());

        chest.performClick();
        // The chest click opens a separate video dialog rather than reusing this one.
        Dialog video = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, video);
        assertTrue(video.isShowing());
        // Hands focus back to the reward dialog, as the window manager would around the video; the
        // second call does the same after the video closes.
        regainFocus(dialog);
        idle(AdSourceCache.PLAY_MILLIS);
        assertFalse(video.isShowing());
        // Closing the video credits nothing yet; the 2500 arrives within the next two seconds,
        // together with the reward page and its banner.
        assertEquals(0, CashManager.getInstance().getCash());

        regainFocus(dialog);
        idle(2000);
        assertEquals(2500, CashManager.getInstance().getCash());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cl_reward_page).getVisibility());
        assertEquals(1, banners(dialog, R.id.fl_reward_ad_banner));
        View accept = dialog.findViewById(R.id.wp_reward_accept2);
        accept.performClick();
        // The first accept is ignored while the bar is still filling; 2.5 s later a click closes
        // the dialog and tells the listener TAG_BOSS once.
        assertTrue(dialog.isShowing());
        idle(2500);
        assertEquals("$0.250", text(dialog, R.id.tv_reward_money_get));
        assertEquals("Balance: $0.25", text(dialog, R.id.tv_reward_money_total));
        accept.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(OnRedPkgDismissListener.TAG.TAG_BOSS), closed);
    }

    @Test
    public void bossWithoutAdOpensAtOnceAndSendsNoShowReport() {
        BossRewardDialog dialog = new BossRewardDialog(activity);
        // showNoAd skips the video: open then chest lead straight to the credit, and no other
        // dialog appears.
        dialog.showNoAd(1000);
        dialog.findViewById(R.id.img_boss_reward_open).performClick();
        idle(100);
        dialog.findViewById(R.id.anim_boss_reward_chest).performClick();
        idle(1500);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1000, CashManager.getInstance().getCash());
        assertEquals(0, showReports());
    }

    /** Threshold 5 and adFF 3 (config/app_config.json); each case shows one more red packet. */
    @Test
    public void bossCloseButtonPlaysFullScreenAdByCountThresholdAndInterval() {
        // Traced: {4, 0} becomes 5 packets and reaches the threshold; {3, 0} reaches only 4; {7,
        // 5} gives 8, only 3 past the last ad, while {8, 5} gives 9, 4 past it; the case with no
        // trigger plays nothing.
        Object[][] cases = {
                // packets shown before, count at the last full-screen ad, trigger, ad plays
                {4, 0, true, true}, {3, 0, true, false}, {4, 0, false, false},
                {7, 5, true, false}, {8, 5, true, true},
        };
        for (Object[] c : cases) {
            // commit writes synchronously, so the new dialog reads these counters.
            activity.getSharedPreferences("reward_manager", Context.MODE_PRIVATE).edit()
                    .putInt("red_pkg_count", (int) c[0])
                    .putInt("last_trigger_count", (int) c[1]).commit();
            BossRewardDialog dialog = new BossRewardDialog(activity);
            dialog.showReward(100, (boolean) c[2]);
            View close = dialog.findViewById(R.id.img_boss_reward_close);
            idle(1500);
            close.performClick();
            // The close button is ignored at 1.5 s and works 2 s later.
            assertTrue(dialog.isShowing());
            idle(2000);
            close.performClick();
            assertFalse(dialog.isShowing());
            // A full-screen ad appears as a dialog newer than the boss dialog.
            assertEquals(c[3], ShadowDialog.getLatestDialog() != dialog);
            // Lets any ad finish playing before the next case builds its dialog.
            idle(AdSourceCache.PLAY_MILLIS);
        }
    }
}
