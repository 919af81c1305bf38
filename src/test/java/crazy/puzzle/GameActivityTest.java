/*
 * Runs GameActivity under Robolectric and drives its SdkCenter bridge as the game would. The tests
 * check the dialogs shown, the intents started, the lines logged for events and rewards, and the
 * answers sent to the game's SdkListener. Time moves only when a test calls idle, so ad timings
 * such as the start-up popup are stepped exactly. answers() records every listener call and still
 * passes it to the game. posted() counts runnables queued for the libGDX thread, which never runs
 * here, so work handed to the game shows up only as a higher count.
 */
package crazy.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.utils.ObjectMap;
import com.mivinex.master.AdPointId;
import com.mivinex.master.GameApplication;
import com.mivinex.sdk.EntranceButtonType;
import com.mivinex.sdk.SdkListener;
import com.mivinex.sdk.SdkStatus;
import com.mivinex.sdk.TaskActionType;
import com.rallevik.cash.R;
import com.rallevik.cash.UserData;
import com.rallevik.cash.view.activity.MoneyExchangeActivity;
import com.rallevik.cash.view.dialog.BossRewardDialog;
import com.rallevik.cash.view.dialog.CoinRewardDialog;
import com.rallevik.cash.view.dialog.ScoreRewardDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import unnamed.AdSourceCache;
import unnamed.AppConfig;
import unnamed.CashManager;
import unnamed.ConfigIds;
import unnamed.InterceptDialog;
import unnamed.PayDialog;
import unnamed.SdkCenter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class GameActivityTest {

    /** The start-up popup ad comes 2 s after the start and plays its time. */
    private static final long STARTUP_AD = 2000 + AdSourceCache.PLAY_MILLIS;
    /**
     * The store page that both the store link and the rate link must open.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.rallevik.cash";

    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private SdkCenter sdk;
    private GameApplication game;

    @Before
    public void setUp() {
        // With the Choreographer paused, frame callbacks run only at looper steps the test
        // triggers.
        ShadowChoreographer.setPaused(true);
        // UserData is one per process: a fresh start has heard no level yet.
        ReflectionHelpers.setField(UserData.getInstance(), "ready", false);
        // setup() takes the activity through create, start and resume, which schedules the
        // start-up popup.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        sdk = activity.sdkCenter;
        // The libGDX listener is the game application; it is the listener the bridge answers and
        // the target the recording proxy forwards to.
        game = (GameApplication) activity.getApplicationListener();
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runnables the game posted to its libGDX thread (no frame runs them here). */
    private int posted() {
        return activity.getRunnables().size;
    }

    /** The game's listener still hears every answer; the test reads them too. */
    private List<String> answers() {
        List<String> answers = new CopyOnWriteArrayList<>();
        sdk.setListener((SdkListener) Proxy.newProxyInstance(SdkListener.class.getClassLoader(),
                new Class<?>[]{SdkListener.class}, (proxy, method, args) -> {
                    // Each call is recorded as its name followed by its arguments, such as
                    // onCoinChanged[270], or as the bare name when it has none.
                    answers.add(method.getName() + (args == null ? "" : List.of(args)));
                    return method.invoke(game, args);
                }));
        return answers;
    }

    private static String logs(String tag) {
        // The messages of one tag are joined with newlines, so a sequence such as the banner log
        // can be compared as one string.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    private static long shown(Class<? extends Dialog> type) {
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    /** What the game sends with every task action, then the action's own keys and values. */
    private static ObjectMap<String, Object> params(int level, Object... own) {
        ObjectMap<String, Object> param = new ObjectMap<>();
        param.put("level", level);
        // Every action carries these shared values; totalGold 70 is why the coin dialog's total
        // reads 70 + 200 = 270.
        param.put("score", 900L);
        param.put("totalGold", 70L);
        param.put("game_time", 30);
        param.put("todayStageCount", 2);
        // own is read as key, value pairs that are added to, or override, the shared values.
        for (int i = 0; i < own.length; i += 2) {
            param.put((String) own[i], own[i + 1]);
        }
        return param;
    }

    @Test
    public void startHandsTheBridgeToTheGameShowsThePopupAdAfterTwoSecondsAndReleasesOnDestroy() {
        assertSame(sdk, ReflectionHelpers.getField(game, "sdk"));
        assertSame(game, sdk.listener);
        // At 1999 ms no dialog is shown; one more millisecond reaches the two-second mark and
        // opens the popup.
        idle(1999);
        assertNull(ShadowDialog.getLatestDialog());
        idle(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Letting the popup play out first means the next latest dialog is the slot ad.
        idle(AdSourceCache.PLAY_MILLIS);

        sdk.showAdAtSlot(7, "home");
        Dialog slotAd = ShadowDialog.getLatestDialog();
        assertTrue(slotAd.isShowing());
        // Destroying the activity dismisses a slot ad that is still showing.
        controller.pause().stop().destroy();
        assertFalse(slotAd.isShowing());
    }

    @Test
    public void taskActionsOpenRewardDialogsRecordEventsAndUpdateUserData() {
        // Playing the start-up popup out first means the latest dialog is the one this test opens.
        idle(STARTUP_AD);
        // Red packets wait for a status whose flag allows them.
        sdk.onTaskAction(TaskActionType.FinishStage, params(3, "showTag", 1, "coin", 500L));
        idle(1500);
        sdk.refreshStatus();
        // Even with a status, showTag 0 is refused, so neither attempt has opened a boss dialog.
        sdk.onTaskAction(TaskActionType.FinishStage, params(3, "showTag", 0, "coin", 500L));
        idle(1500);
        assertEquals(0, shown(BossRewardDialog.class));
        // Levels 1 and 2 get the boss dialog without an ad: it sends no show report.
        for (int level = 2; level <= 3; level++) {
            sdk.onTaskAction(TaskActionType.FinishStage, params(level, "showTag", 1, "coin", 500L));
            idle(1500);
            assertTrue(ShadowDialog.getLatestDialog() instanceof BossRewardDialog);
            // The report count is 0 at level 2 and 1 at level 3.
            assertEquals(level - 2, ShadowLog.getLogsForTag("RewardReporter").size());
        }
        // The coin reward tells the game its new gold total when collected.
        List<String> answers = answers();
        sdk.onTaskAction(TaskActionType.ClickRedBubble, params(4, "gold", 200L));
        Dialog coins = ShadowDialog.getLatestDialog();
        assertTrue(coins instanceof CoinRewardDialog);
        assertEquals("+200 coins", ((TextView) coins.findViewById(R.id.tv_coin_reward_get)).getText().toString());
        assertEquals("Coins: 270", ((TextView) coins.findViewById(R.id.tv_coin_reward_total)).getText().toString());
        coins.findViewById(R.id.tv_coin_reward_collect).performClick();
        // Collecting sends a single onCoinChanged with the new total and closes the dialog.
        assertEquals(List.of("onCoinChanged[270]"), answers);
        assertFalse(coins.isShowing());

        sdk.onTaskAction(TaskActionType.AddRedBubble, params(4));
        sdk.onTaskAction(TaskActionType.Get_Cash, params(4, "statisTag", 3, "getMoneyCoin", 15000L));
        sdk.onTaskAction(TaskActionType.Rating_Rate, params(4, "rate_enterType", 1, "rate_index", 5));
        sdk.onTaskAction(TaskActionType.RotateEnter, params(4));
        String events = logs("EventTracker");
        // Each event is logged as its name and then its parameter map. Here eb_key1 is the level
        // 4; for rating, eb_key1 and eb_key2 are rate_enterType 1 and rate_index 5; the rotate
        // entry logs -1.
        assertTrue(events.contains("show_random_RedEnvelope {eb_key1=4,"));
        assertTrue(events.contains("gp_rate_rate {eb_key1=1, eb_key2=5,"));
        assertTrue(events.contains("c_rotate {eb_key1=-1,"));
        // getMoneyCoin 15000 is reported as 1.5, the same scale at which the later 25000 shows as
        // $2.50.
        assertTrue(logs("RewardReporter").contains("cash tag=3 amount=1.5"));

        sdk.onTaskAction(TaskActionType.EnterMainScene, params(6));
        // Entering the main scene gives CashManager the level and UserData the totalGold.
        assertEquals(6, CashManager.getInstance().getLevel());
        assertEquals(70, UserData.getInstance().getCoins());
        sdk.onCashSwitch(true);
        sdk.onAddCoins(25000);
        sdk.onTaskAction(TaskActionType.StartStage, params(6));
        TextView panel = activity.getWindow().getDecorView().findViewWithTag("cash_panel");
        // The cash switch and the 25000 added before StartStage give the panel, found by its tag
        // on the window, its $2.50 balance.
        assertEquals("Balance: $2.50", panel.getText().toString());
        // eb_key2 carries todayStageCount from params.
        assertTrue(logs("EventTracker").contains("levels_start {eb_key1=6, eb_key2=2,"));
    }

    @Test
    public void scoreRewardOpensItsDialogAndAWatchedVideoRewardsTheGameAtItsSlot() {
        idle(STARTUP_AD);
        List<String> answers = answers();
        sdk.showScoreReward(2, 2500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScoreRewardDialog);
        // Showing the score reward also adds its 2500 to the cash balance.
        assertEquals(2500, CashManager.getInstance().getCash());

        int before = posted();
        sdk.showVideoAd(AdPointId.Video_Rotate.ordinal(), AdPointId.Video_Rotate.tag);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // A paused Choreographer draws the new window's first frame at the next clock step.
        idle(1);
        // One millisecond in, the video is drawn but no reward has been sent.
        assertFalse(answers.toString().contains("onAdRewarded"));
        idle(AdSourceCache.PLAY_MILLIS - 1);
        assertFalse(video.isShowing());
        // After the full play time the video closes and the game hears the reward.
        assertTrue(answers.contains("onAdRewarded[1, true]"));
        // The reward also queues exactly one runnable for the game's thread.
        assertEquals(before + 1, posted());
    }

    @Test
    public void statusConfigAndCashAnswerFromTheAbConfigAndTheBalance() throws InterruptedException {
        List<String> answers = answers();
        sdk.refreshStatus();
        SdkStatus status = sdk.getStatus();
        assertTrue(status.startupFlag);
        assertTrue(status.cashSwitchOn);
        assertEquals(3, status.freeTimes);
        // refreshStatus fills the status and queues one runnable, the only one so far in this
        // test.
        assertEquals(1, posted());
        assertEquals("{\"group\":1}", sdk.getAbConfig(997));
        assertEquals("{\"group\":2}", sdk.getAbConfig(998));
        // An id with no A/B entry answers null.
        assertNull(sdk.getAbConfig(999));
        assertTrue(sdk.configBool("isFirstOpen", false));
        assertFalse(sdk.configBool("isShowSplashAd", true));
        // Config values override the default passed in, so false wins over true for
        // isShowSplashAd, and an unknown key keeps its default.
        assertTrue(sdk.configBool("unknown", true));
        assertEquals(true, sdk.getInfo().get("isNetworkOK"));

        // From a start of 1, two hides and a show leave the banner hidden; one more shows it.
        ShadowLog.setLoggable("DebugLog", Log.DEBUG);
        for (boolean visible : new boolean[]{false, false, true}) {
            sdk.onBannerVisible(visible);
        }
        assertEquals("setBannerVisible :false", logs("SnailGameSdk"));
        sdk.onBannerVisible(true);
        // Counting from 1 gives 0, -1 and 0, and this show brings it to 1. Only changes of
        // visibility are logged, so the log holds one false followed by this true.
        assertEquals("setBannerVisible :false\nsetBannerVisible :true", logs("SnailGameSdk"));

        sdk.onAddCoins(25000);
        sdk.onSubtractCoins(5000);
        assertEquals(20000, CashManager.getInstance().getCash());
        // Before any level is known, onCashRequest answers 0 and sends no onCashUpdate; after
        // EnterMainScene it sends the 20000 balance.
        assertEquals(0, sdk.onCashRequest());
        assertFalse(answers.toString().contains("onCashUpdate"));
        sdk.onTaskAction(TaskActionType.EnterMainScene, params(1));
        sdk.onCashRequest();
        assertTrue(answers.contains("onCashUpdate[20000]"));

        // The server time comes on another thread, as a network answer does.
        long asked = System.currentTimeMillis();
        sdk.requestServerTime();
        // The time answer comes on another thread, so the test polls for up to two seconds until a
        // second runnable has been queued.
        for (int i = 0; i < 200 && posted() == 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, posted());
        String time = answers.get(answers.size() - 1);
        // The number is cut out between "onServerTime[" and the closing bracket and must fall
        // between the request and now.
        long answered = Long.parseLong(time.substring("onServerTime[".length(), time.length() - 1));
        assertTrue(answered >= asked && answered <= System.currentTimeMillis());
    }

    @Test
    public void interceptDialogShowsAfterLoadingWhenRefusedOrOnAVpnWithItsSwitch() throws Exception {
        idle(STARTUP_AD);
        // The payload is changed in place and reset in finally, since AppConfig is a single shared
        // instance that later tests also read.
        JSONObject payload = AppConfig.getInstance().getConfig(ConfigIds.ServeId.INTERCEPT);
        try {
            payload.put("refuse_switch", 1);
            sdk.onLoadingStart();
            assertEquals(0, shown(InterceptDialog.class));
            // The intercept dialog waits for loading to finish and does not show at its start.
            sdk.onLoadingFinished();
            assertEquals(1, shown(InterceptDialog.class));
            System.setProperty("flag.passInt", "true");
            // With flag.passInt set, a finished loading shows no new dialog and writes the
            // AppActivity line checked below.
            sdk.onLoadingFinished();
            assertEquals(1, shown(InterceptDialog.class));
            assertTrue(logs("AppActivity").contains("拦截弹窗 过滤模式"));
            System.clearProperty("flag.passInt");

            payload.put("refuse_switch", 0).put("vpn_refuse_switch", 1);
            // With only the VPN switch on and no VPN, nothing new shows; once the active network
            // has the VPN transport, a second dialog shows.
            sdk.onLoadingFinished();
            assertEquals(1, shown(InterceptDialog.class));
            ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
            NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
            shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
            sdk.onLoadingFinished();
            assertEquals(2, shown(InterceptDialog.class));
        } finally {
            System.clearProperty("flag.passInt");
            payload.put("refuse_switch", 0).put("vpn_refuse_switch", 0);
        }
    }

    @Test
    public void linksOpenViewIntentsWithdrawOpensItsPageAndPayAnswersUnpaid() {
        idle(STARTUP_AD);
        ShadowActivity started = shadowOf(activity);
        sdk.onOpenStore();
        Intent store = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        sdk.onOpenSecondary();
        assertEquals("https://example.com/block-puzzle/more-games", started.getNextStartedActivity().getDataString());
        // Rate tries the market link, then the web page; here only a browser resolves.
        sdk.onRate();
        // While nothing resolves the store intent, rate starts no activity.
        assertNull(started.getNextStartedActivity());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)),
                ShadowResolveInfo.newResolveInfo("browser", "org.browser", "org.browser.Main"));
        // Once a browser resolves the store page, rate opens it.
        sdk.onRate();
        assertEquals(STORE, started.getNextStartedActivity().getDataString());

        sdk.onEntranceClick(EntranceButtonType.Head);
        // The head entrance opens the money exchange activity and logs a withdrawal entrance
        // event.
        assertEquals(MoneyExchangeActivity.class.getName(),
                started.getNextStartedActivity().getComponent().getClassName());
        assertTrue(logs("EventTracker").contains("c_withdrawal_entrance"));

        List<String> answers = answers();
        sdk.showPayDialog(1, "Remove ads", "en");
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        // The button clicked below is the second child of the dialog's root layout.
        ViewGroup content = pay.findViewById(android.R.id.content);
        // Offline the result is held back and the dialog stays.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the click leaves the dialog open and sends no result.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(pay.isShowing());
        assertEquals(List.of(), answers);
        shadowOf(cm).setActiveNetworkInfo(online);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        assertFalse(pay.isShowing());
        // Back online, the same click closes the dialog and answers code 0 with the message that
        // payment type 1 is not available.
        assertEquals(List.of("onPayResult[0, payment type 1 not available]"), answers);
    }
}
