/*
 * Bridges a game's SDK interface to Android. Game calls are mostly reposted to the activity's UI
 * thread after a liveness check, then forwarded to ad, config, cash, analytics and dialog helpers,
 * with results returned through the registered SdkListener. The constructor seeds the option and
 * info maps read by configBool and getInfo, sets up splash handling and queues a popup ad two
 * seconds later. onLoadingStart and onLoadingFinished bracket the splash, and finishing registers
 * the intercept config callback that release later removes. rewardData is rebuilt from A/B models
 * and cash, then pushed to the listener, which must be set before the callbacks that call it
 * without a null check.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.badlogic.gdx.utils.ObjectMap;
import com.mivinex.master.AdPointId;
import com.mivinex.sdk.EntranceButtonType;
import com.mivinex.sdk.TaskActionType;
import com.calrero.ads.AdCache;
import com.calrero.fwk.utils.DebugLog;
import com.calrero.fwk.utils.NetworkUtils;
import com.rallevik.cash.UserData;
import com.rallevik.cash.utils.MoneyUtils;
import com.rallevik.cash.view.activity.MoneyExchangeActivity;
import com.rallevik.cash.view.dialog.BossRewardDialog;
import com.rallevik.cash.view.dialog.CoinRewardDialog;
import com.rallevik.cash.view.dialog.OnRedPkgDismissListener;
import com.rallevik.cash.view.dialog.ScoreRewardDialog;

import crazy.puzzle.GameActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class SdkCenter implements com.mivinex.sdk.SdkApi {
    private static final String TAG = "SnailGameSdk";
    private static final String SDK_TAG = "SdkCenter";
    private static final int AD_SPLASH = 1403;
    private final int adPosition = 1403;
    /**
     * Options answered by configBool. The constructor fills the keys testmode, skipguide, isLog,
     * isFirstOpen and isShowSplashAd, and any other key falls back to the caller's default.
     */
    private final ObjectMap<String, Boolean> boolFlags = new ObjectMap<>();
    /**
     * The same instance getInfo hands out. refreshNetworkState overwrites isNetworkOK and
     * setLanguage overwrites language, so holders of the map see those later writes.
     */
    private final ObjectMap<String, Object> infoMap = new ObjectMap<>();
    private boolean bannerVisible = true;
    private boolean sdkEnabled = true;
    /**
     * Visibility counter moved by onBannerVisible. The banner counts as visible while the value is
     * above zero, so starting at 1 means a single hide call reaches 0 and hides it.
     */
    private int bannerRefCount = 1;
    private boolean showEvaluate = false;
    private int gameTime;
    private com.calrero.ads.AdListener adListener;
    private SplashHelper splashHelper;
    private boolean sdkConfigLoaded;
    /**
     * Stays -1 until the constructor reads the configured id. checkIntercept and release only
     * register or unregister the callback when it is positive.
     */
    private int interceptServerId = -1;
    private boolean configLoaded;
    private InterceptCallback interceptCallback;
    private boolean switchOn;
    /**
     * Set by onLoadingFinished and cleared by onLoadingStart. The startup event in
     * refreshRewardState is sent only while it is true.
     */
    private boolean loadingFinished;
    /**
     * Last seen result of "intercept model variant equals 1". A change in it is what triggers the
     * startup event.
     */
    private boolean startupFlag;
    /**
     * Wall-clock seconds at construction, used as the baseline for the startup duration.
     */
    private long startTimeSec;
    private String lastPlacement = "";
    /**
     * Slot ids passed to showAdAtSlot, kept without duplicates, so release unregisters adListener
     * once per slot.
     */
    private ArrayList<Integer> pendingIds = new ArrayList<>();
    /**
     * One shared status object. getStatus returns it and onStatus receives it, and every refresh
     * mutates this same instance instead of creating a new one.
     */
    com.mivinex.sdk.SdkStatus rewardData = new com.mivinex.sdk.SdkStatus();
    public com.mivinex.sdk.SdkListener listener;
    GameActivity activity;

    /**
     * The order matters: AppState is initialised before isFirstOpen is read, and the splash ad is
     * enabled only when this is not the first open. scheduleStartupAd creates a Handler on the
     * current thread, so this constructor must run on a thread with a Looper.
     */
    public SdkCenter(GameActivity ctx) {
        activity = ctx;
        boolFlags.put("testmode", isTestMode());
        boolFlags.put("skipguide", com.calrero.fwk.utils.Flags.getFlag("skipguide"));
        boolFlags.put("isLog", com.calrero.fwk.utils.DebugLog.isEnabled());
        infoMap.put("isNetworkOK", true);
        infoMap.put("language", Locale.getDefault().getLanguage());
        interceptServerId = AppConfig.getInstance().getServeId(ConfigIds.ServeId.INTERCEPT);
        AppState.getInstance().init(
                AppConfig.getInstance().getServeId(ConfigIds.ServeId.INTERCEPT),
                ctx
        );
        GameStats.getInstance().init(ctx);
        splashHelper = new SplashHelper(ctx);
        // The anonymous callback overrides nothing, so it relies on whatever defaults
        // SplashHelper.Callback declares.
        splashHelper.setCallback(new SplashHelper.Callback() {});
        boolean firstOpen = AppState.getInstance().isFirstOpen();
        boolean showSplash = !firstOpen;
        splashHelper.setShowAd(showSplash);
        boolFlags.put("isFirstOpen", firstOpen);
        boolFlags.put("isShowSplashAd", showSplash);
        if (com.calrero.fwk.utils.DebugLog.isEnabled()) {
            logSdk("options:" + boolFlags.toString());
        }
        startTimeSec = System.currentTimeMillis() / 1000L;
        AppState.getInstance().prepare(ctx);
        scheduleStartupAd();
    }

    public boolean isTestMode() {
        return com.calrero.fwk.utils.Flags.getFlag("testmode");
    }

    /**
     * Called from onLoadingDone once loading ends. It registers a config callback for the
     * intercept serve id, which runs handleInterceptResult when that id's config is delivered.
     */
    public void checkIntercept() {
        com.calrero.fwk.utils.DebugLog.logInfo("AppActivity", "IntecepServerId = " + interceptServerId);
        if (interceptServerId > 0) {
            interceptCallback = (serveId, live) -> handleInterceptResult(serveId, live);
            AppConfig.getInstance().registerCallback(interceptServerId, interceptCallback, true);
        }
    }

    /**
     * Ignores its arguments and rereads the model for interceptServerId. If refuse_switch is 1,
     * the dialog is shown. Otherwise, for VPN or proxy users only, vpn_refuse_switch decides.
     * Missing keys read as 0, so for example a payload of {"vpn_refuse_switch":1} shows the dialog
     * only on a VPN or proxy connection.
     */
    private void handleInterceptResult(int serveId, boolean live) {
        AbTestModel m = AppConfig.getInstance().getModel(interceptServerId, AbTestModel.class);
        if (m != null) {
            JSONObject obj = m.getPayload();
            if (obj != null) {
                if (com.calrero.fwk.utils.DebugLog.isEnabled()) {
                    com.calrero.fwk.utils.DebugLog.logInfo("AppActivity", obj.toString());
                }

                int refuse = obj.optInt("refuse_switch", 0);
                if (refuse == 1) {
                    if (com.calrero.fwk.utils.DebugLog.isEnabled()) {
                        com.calrero.fwk.utils.DebugLog.logInfo("AppActivity", "屏蔽关，弹拦截弹框");
                    }

                    showInterceptDialog();
                } else if (com.calrero.fwk.utils.NetworkUtils.isVpn(this.activity.getApplicationContext()) || com.calrero.fwk.utils.NetworkUtils.isProxy()) {
                    if (com.calrero.fwk.utils.DebugLog.isEnabled()) {
                        com.calrero.fwk.utils.DebugLog.logInfo("AppActivity", "vpn或者代理用户，需要再次判断开关");
                    }

                    refuse = obj.optInt("vpn_refuse_switch", 0);
                    if (refuse == 1) {
                        if (com.calrero.fwk.utils.DebugLog.isEnabled()) {
                            com.calrero.fwk.utils.DebugLog.logInfo("AppActivity", "vpn或者代理用户-屏蔽关，弹拦截弹框");
                        }

                        showInterceptDialog();
                    }
                }
            }
        } else {
            com.calrero.fwk.utils.DebugLog.logInfo("AppActivity", "Intecep AB Failed !");
        }
    }

    /**
     * The passInt flag suppresses the dialog entirely. Otherwise the dialog is built on the UI
     * thread.
     */
    private void showInterceptDialog() {
        if (com.calrero.fwk.utils.Flags.getFlag("passInt")) {
            com.calrero.fwk.utils.DebugLog.logInfo("AppActivity", "拦截弹窗 过滤模式");
        } else {
            this.activity.runOnUiThread(() -> showInterceptDialogOnUi());
        }
    }

    /**
     * Checks again because the activity may have started finishing between posting and running.
     */
    private void showInterceptDialogOnUi() {
        if (!this.activity.isFinishing()) {
            (new InterceptDialog(this.activity)).show();
        }
    }

    @Override
    public void startSdk() {
        runOnUi(() -> enableSdk());
    }

    /**
     * The listener is called without a null check, but any exception, including one from a missing
     * listener, is caught and printed, so sdkEnabled stays true.
     */
    private void enableSdk() {
        try {
            sdkEnabled = true;
            listener.onReady();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkNetwork() {
        // Skipped while the SDK is disabled. The new value lands in infoMap only after the UI
        // thread runs the task, so an immediate getInfo still shows the old value.
        if (sdkEnabled) {
            runOnUi(()-> refreshNetworkState());
        }
    }

    private void refreshNetworkState() {
        infoMap.put("isNetworkOK", com.calrero.fwk.utils.NetworkUtils.isNetworkOk(activity));
    }

    @Override
    public void refreshStatus() {
        runOnUi(()-> refreshRewardState());
    }

    /**
     * Rebuilds rewardData from three sources. The intercept model gives startupFlag, the
     * cash-switch model gives switchOn, and the FREE_TIMES config gives freeTimes. An invalid or
     * missing model leaves the previous field value in place, then the result is pushed to the
     * listener if one is set.
     */
    private void refreshRewardState() {
        rewardData.cash = CashManager.getInstance().getCash();
        rewardData.state =1;
        int serveId = AppConfig.getInstance().getServeId(ConfigIds.ServeId.INTERCEPT);
        AbTestModel model = AppConfig.getInstance().getModel(serveId, AbTestModel.class);
        int value;
        boolean newStartupFlag;
        if (model != null && model.isValid()) {
            value = model.getVariant();
            newStartupFlag = value == 1;
            if (this.startupFlag != newStartupFlag) {
                this.startupFlag = newStartupFlag;
                if (this.loadingFinished) {
                    // Seconds since construction, capped at 61
                    long duration = System.currentTimeMillis() / 1000L - this.startTimeSec;
                    // Clamps a negative duration to 0, which occurs if the wall clock moved
                    // backwards since construction. For example, 90 seconds after start the value
                    // is clamped to 61.
                    if (duration < 0L) {
                        duration = 0L;
                    }

                    if (duration >= 61L) {
                        duration = 61L;
                    }

                    // Sent only when the flag actually changes after loading has finished. A
                    // change seen before loading finished updates the flag silently.
                    EventTracker.getInstance().createEvent("starup_in_game").put(AppState.getInstance().getStartMode()).putDuration(duration).send();
                }
            }

            this.configLoaded = true;
        }

        serveId = AppConfig.getInstance().getServeId(ConfigIds.ServeId.CASH_SWITCH);
        model = AppConfig.getInstance().getModel(serveId, AbTestModel.class);
        if (model != null && model.isValid()) {
            value = model.getSwitchValue();
            this.switchOn = value == 1 ;
            this.sdkConfigLoaded = true;
        }

        // The default is kept when the config has no free_times key, and also when reading it
        // throws, for example on a null config object.
        int kFreeTimes = com.mivinex.sdk.SdkStatus.DEFAULT_FREE_TIMES;

        try {
            JSONObject configJson = AppConfig.getInstance().getConfig(ConfigIds.ServeId.FREE_TIMES);
            kFreeTimes = configJson.optInt("free_times", kFreeTimes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.rewardData.startupFlag = this.startupFlag;
        this.rewardData.cashSwitchOn = this.switchOn;
        this.rewardData.freeTimes = kFreeTimes;
        if (this.listener != null) {
            this.listener.onStatus(this.rewardData);
        }
    }

    @Override
    public void onLoadingStart() {
        // loadStartTime is recorded only with debug logging on, and it is used only for the
        // loading-time log in onLoadingFinished.
        loadingFinished = false;
        if (com.calrero.fwk.utils.DebugLog.isEnabled()) {
            loadStartTime = System.currentTimeMillis();
            DebugLog.logDebug("GameLoading", "start loading");
        }
        runOnUi(()-> startSplash());
    }

    private void startSplash() {
        splashHelper.start();
    }

    /**
     * Static, so it is shared by every SdkCenter instance.
     */
    static long loadStartTime;

    @Override
    public boolean allowSkipLoading() {
        if (com.calrero.fwk.utils.DebugLog.isEnabled()) {
            logSdk("allowSkipLoading:" + AppState.getInstance().isSkipLoading());
        }
        return AppState.getInstance().isSkipLoading();
    }

    @Override
    public void showPayDialog(int type, String msg, String lang) {
        if (!isActivityAlive())return;
        activity.runOnUiThread(()-> showDialog(type, msg));
    }

    /**
     * Checks liveness again because it runs later on the UI thread. On a result with no network,
     * AppState is prepared again and the dialog stays open so the user can retry. With a network,
     * the result goes to the listener and the dialog closes.
     */
    private void showDialog(int type, String msg) {
        if (!isActivityAlive())return;
        PayDialog pd = new PayDialog(activity);
        pd.init(this, type, msg);
        pd.show();
        pd.setOnResultListener((code, message) -> {
            DebugLog.logDebug("SdkCenter","setOnPayPalOutListener :" + code + "-" + message);
            if (!NetworkUtils.isNetworkOk(activity)) {
                AppState.getInstance().prepare(activity);
                DebugLog.logDebug("SdkCenter","no NetworkOK:" + code + "-" + message);
            } else {
                if (listener != null) {
                    listener.onPayResult(code, message);
                }
                pd.dismiss();
            }
        });
    }

    @Override
    public void showAd(String tag) {
        runOnUi(()-> showAdByTag(tag));
    }

    /**
     * AdRouter decides what to show for the tag. onAdResult sends onAdFinished whatever the
     * rewarded value is, as long as the activity is still alive.
     */
    private void showAdByTag(String tag) {
        AdRouter.getInstance().route(activity, tag,
                (rewarded) -> onAdResult(rewarded));
    }

    private void onAdResult(boolean rewarded) {
        if (this.activity != null && !this.activity.isFinishing()) {
            if (this.listener != null) {
                    this.listener.onAdFinished();
            }
        }
    }

    @Override
    public void onEntranceClick(EntranceButtonType entrance) {
        // Only the Head entrance does anything: it records the event and opens the withdrawal
        // screen.
        if (entrance == EntranceButtonType.Head) {
            runOnUi(()-> openWithdrawPage());
        }
    }

    private void openWithdrawPage() {
        trackEvent("c_withdrawal_entrance");
        MoneyExchangeActivity.start(activity);
    }

    @Override
    public void showScoreReward(int level, long gold) {
        runOnUi(() -> showRedPackDialog(level, gold));
    }

    /**
     * Tells the listener a dialog is visible and pushes fresh cash status both when the dialog
     * shows and when it is dismissed. refreshCashState here requires a non-null listener.
     */
    private void showRedPackDialog(int level, long gold) {
        ScoreRewardDialog scoreRewardDialog = new ScoreRewardDialog(activity);
        scoreRewardDialog.showReward(level, gold);
        if (listener != null) {
            listener.onDialogVisible(true);
        }
        refreshCashState();
        scoreRewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCoinsChanged();
                    refreshCashState();
                    listener.onDialogVisible(true);
                }
            }

        });
    }

    /**
     * Builds the listener instance that release passes to AdRegistry.unregister for each pending
     * slot. Its callbacks are empty.
     */
    public void initAdListener() {
        adListener = new com.calrero.ads.AdListener() {
            @Override
            public void onAdLoaded(AdCache unit) {}

            @Override
            public void onAdClosed(AdCache unit) {}
        };
    }

    @Override
    public void setListener(com.mivinex.sdk.SdkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBannerVisible(boolean visible) {
        if (visible) {
            ++this.bannerRefCount;
        } else {
            --this.bannerRefCount;
        }

        if (!isActivityAlive()) {
            return;
        } else {
            boolean show = this.bannerRefCount > 0;
            if (this.bannerVisible != show) {
                this.bannerVisible = show;
                this.activity.runOnUiThread(() -> logBannerVisible(visible));
            }
        }
    }

    private void logBannerVisible(boolean visible) {
        if (!isActivityAlive()) return;
        if (DebugLog.isEnabled()) {
            DebugLog.logDebug("SnailGameSdk", "setBannerVisible :" + visible);
        }
    }

    @Override
    public boolean onPopup() {
        if (!isActivityAlive())return false;
        showPopup(AD_SPLASH);
        return false;
    }

    /**
     * Shows the ad registered for posId if one exists, and always returns false.
     */
    public boolean showPopup(int posId) {
        if (!isActivityAlive())return false;
        showAdById(posId);
        return false;
    }

    @Override
    public void onReport(AdPointId id) {
        if (!isActivityAlive())return;
        RequestParams rp = new RequestParams.Builder(null)
                .setTag(("" + id.tag))
                .build();
        RewardReporter.report(AD_SPLASH, rp);
    }

    @Override
    public boolean showVideoAd(final int slotId, final String placement) {
        if (!isActivityAlive())return false;
        activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        // Attaches the player's level, cash converted by MoneyUtils.toYuan and
                        // coin count as strings for the ad request.
                        RequestParams rp = new RequestParams.Builder()
                                .setTag(("" + placement))
                                .put("g_level", "" + CashManager.getInstance().getLevel())
                                .put("current_cash", "" + MoneyUtils.toYuan(CashManager.getInstance().getCash()))
                                .put("current_coin", "" + UserData.getInstance().getCoins())
                                .build();
                        DebugLog.logDebug("SdkCenter", "showVideoAd tag = " + placement);
                        AdLauncher.showVideo(AD_SPLASH, activity, new com.calrero.ads.AdListener() {
                            public void onAdReward(AdCache unit, AdReward reward) {
                                if (listener != null) {
                                    listener.onAdRewarded(slotId, true);
                                }
                            }
                        }, rp);
                    }
                });
        return false;
    }

    @Override
    public void showAdById(final int slotId) {
        if (!isActivityAlive())return;
        activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        AdView adView = AdRegistry.getInstance().getAd(slotId);
                        if (adView != null) {
                            adView.attach(activity).show();
                        }
                    }
                });
    }

    @Override
    public void showAdAtSlot(final int slotId, final String placement) {
        // The slot is recorded before the liveness and evaluate checks, so release still
        // unregisters slots whose ads were never shown.
        if(!pendingIds.contains(slotId))pendingIds.add(slotId);
        if (!isActivityAlive())return;
        // While the evaluate prompt is flagged, ad requests at slots are dropped.
        if (shouldShowEvaluate()) return;
        lastPlacement = placement;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                RequestParams rp = new RequestParams.Builder()
                        .setTag(placement)
                        .put("g_level", "" + CashManager.getInstance().getLevel())
                        .put("current_cash", "" + MoneyUtils.toYuan(CashManager.getInstance().getCash()))
                        .put("current_coin", "" + UserData.getInstance().getCoins())
                        .build();

                AdLauncher.show(slotId, activity, rp);
            }
        });
    }

    @Override
    public void onTrackEvent(int type, String name,
                             Object value1, Object value2,
                             ObjectMap<String, Object> param) {
        if (!isActivityAlive())return;
        activity.runOnUiThread(() -> sendEvent(type, name, value1, value2, param));
    }

    /**
     * Type 512 builds a normal event and 513 a raw event, and any other type is silently dropped.
     * Each value is stored under its own type if it is a Number, Boolean or Date, and otherwise as
     * its toString. A null value adds no key, so for example value1=3 gives eb_key1 as a number
     * and value1="x" gives it as a string.
     */
    private void sendEvent(int type, String name, Object value1, Object value2,
                           ObjectMap<String, Object> param) {
        if (!isActivityAlive()) {
            return;
        } else {
            EventBuilder eventBuilder = null;
            if (type == 512) {
                eventBuilder = EventTracker.getInstance().createEvent(name);
            }  else if (type == 513) {
                eventBuilder = EventTracker.getInstance().createRawEvent(name);
            }

            if (eventBuilder != null) {
                if (value1 != null) {
                    if (value1 instanceof Number) {
                        eventBuilder.put("eb_key1", (Number)value1);
                    } else if (value1 instanceof Boolean) {
                        eventBuilder.put("eb_key1", (Boolean)value1);
                    } else if (value1 instanceof Date) {
                        eventBuilder.put("eb_key1", (Date)value1);
                    } else {
                        eventBuilder.put("eb_key1", value1.toString());
                    }
                }

                if (value2 != null) {
                    if (value2 instanceof Number) {
                        eventBuilder.put("eb_key2", (Number)value2);
                    } else if (value2 instanceof Boolean) {
                        eventBuilder.put("eb_key2", (Boolean)value2);
                    } else if (value2 instanceof Date) {
                        eventBuilder.put("eb_key2", (Date)value2);
                    } else {
                        eventBuilder.put("eb_key2", value2.toString());
                    }
                }

                // Every entry in param is copied into the builder's params after eb_key1 and
                // eb_key2, so a param entry with one of those keys replaces the typed value.
                if (param != null && param.size > 0) {
                    Iterator<ObjectMap.Entry<String, Object>> iterator = param.iterator();

                    while(iterator.hasNext()) {
                        ObjectMap.Entry<String, Object> entry = iterator.next();
                        eventBuilder.getParams().put(entry.key, entry.value);
                    }
                }

                if (DebugLog.isEnabled()) {
                    DebugLog.logInfo("SdkCenter", "trackEvent:" + eventBuilder.toString());
                }

                eventBuilder.send();
            }
        }
    }
    @Override
    public String getAbConfig(int abFlag) {
        int customServeId;
        switch (abFlag) {
            case ConfigIds.ServeId.AB_997:
                customServeId = AppConfig.getInstance().getServeId(ConfigIds.ServeId.AB_997);
                break;
            case ConfigIds.ServeId.AB_998:
                customServeId = AppConfig.getInstance().getServeId(ConfigIds.ServeId.AB_998);
                break;
            default:
                customServeId = 0;
                break;
        }

        if (customServeId == 0) {
            return null;
        } else {
            DebugLog.logInfo("SdkCenter", "checkLoadAB serveId: " + customServeId + " - positionId:" + abFlag);
            JSONObject jsonObj = AppConfig.getInstance().getConfig(customServeId);
            if (jsonObj != null) {
                DebugLog.logInfo("SdkCenter", "checkLoadAB 真正拿到AB jsonObj: " + jsonObj.toString());
                return jsonObj.toString();
            } else {
                return null;
            }
        }
    }

    @Override
    public void onOpenStore() {
        if (!isActivityAlive())return;
        activity.runOnUiThread(() -> openStoreLink());
    }

    /**
     * Opens the store link from the URL config. optString returns an empty string for a missing
     * key, and the intent is started without checking that any activity can handle it.
     */
    private void openStoreLink() {
        JSONObject urlConfig = ConfigIds.getUrlConfig(activity);
        String urlStore = urlConfig.optString(ConfigIds.UrlKey.STORE);
        Uri uri = Uri.parse(urlStore);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    @Override
    public void onOpenSecondary() {
        if (!isActivityAlive())return;
        activity.runOnUiThread(() -> openSecondaryLink());
    }

    /**
     * Same flow as openStoreLink, but it reads the secondary URL key.
     */
    private void openSecondaryLink() {
        JSONObject urlConfig = ConfigIds.getUrlConfig(activity);
        String urlSecondary = urlConfig.optString(ConfigIds.UrlKey.SECONDARY);
        Uri uri = Uri.parse(urlSecondary);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    @Override
    public void onRate() {
        if (!isActivityAlive())return;
        activity.runOnUiThread(() -> openAppStore());
    }

    /**
     * Tries the market scheme first and falls back to the web store page. If neither resolves to
     * an activity, nothing happens.
     */
    private void openAppStore() {
        if (!isActivityAlive())return;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public boolean configBool(String option, boolean def) {
        return boolFlags.containsKey(option) ? boolFlags.get(option) : def;
    }

    @Override
    public ObjectMap<String, Object> getInfo() {
        return infoMap;
    }

    @Override
    public void setLanguage(String language) {
        // Only recorded for getInfo: nothing in the SDK's dialogs is translated.
        infoMap.put("language", language);
    }

    @Override
    public void requestServerTime() {
        ServerTime.request((time) -> listener.onServerTime(time));
    }

    @Override
    public long onCashRequest() {
        if (!sdkEnabled) return 0L;
        else {
            runOnUi(()-> pushCashUpdate());
            return 0L;
        }
    }

    private void pushCashUpdate() {
        if (UserData.getInstance().isReady()) {
            long cashLong = MoneyUtils.getWithdrawable();
            if (this.listener != null) {
                this.listener.onCashUpdate(cashLong);
            }
        }
    }

    @Override
    public void onLoadingFinished() {
        loadingFinished = true;
        if (com.calrero.fwk.utils.DebugLog.isEnabled()) {
            long loadedTime = System.currentTimeMillis() - loadStartTime;
            DebugLog.logDebug("GameLoading", "finish loading:" + (loadedTime/1000f));
        }
        logSdk("loading回调结束...");
        runOnUi(() -> onLoadingDone());

    }

    /**
     * The splash finishes first, then the intercept callback is registered, so the intercept
     * dialog cannot appear during loading.
     */
    private void onLoadingDone() {
        this.splashHelper.finish();
        checkIntercept();
    }

    /**
     * Drops the task without notice when the activity is null or finishing.
     */
    private void runOnUi(Runnable runnable) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Used as a guard before and after thread hops. It logs the failure only with debug logging
     * on.
     */
    private boolean isActivityAlive() {
        if (activity != null && !activity.isFinishing()) {
            return true;
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.logDebug(TAG, "checkActivity false");
            }

            return false;
        }
    }

    /**
     * Read by showAdAtSlot to drop ads and by showRedPack to choose the reward dialog mode.
     */
    private boolean shouldShowEvaluate() {
        DebugLog.logDebug(TAG, "checkShowEvaluate " + showEvaluate);
        return showEvaluate;
    }

    /**
     * Posts to the constructing thread's Looper and shows the splash-position popup 2000 ms after
     * construction.
     */
    private void scheduleStartupAd() {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                showPopup(AD_SPLASH);
            }
        }, 2000L);
    }

    /**
     * Undoes the registrations made elsewhere. It unregisters adListener for every recorded slot,
     * destroys the splash helper, and removes the intercept callback when an id was configured.
     */
    public void release() {
        if(pendingIds.size()>0){
            for(int i =0 ;i<pendingIds.size();i++){
                AdRegistry.getInstance().unregister(pendingIds.get(i),adListener);
            }
        }
        if (splashHelper != null) {
            splashHelper.destroy();
        }
        if (interceptServerId > 0) {
            AppConfig.getInstance().unregisterCallback(interceptServerId, interceptCallback);
        }
    }

    @Override
    public com.mivinex.sdk.SdkStatus getStatus() {
        return this.rewardData;
    }

    /**
     * Cash is stored in ten-thousandths, so 25000 becomes 2.5.
     */
    public static double getCashYuan() {
        return CashManager.getInstance().getCash() / 10000.D;
    }

    /**
     * Updates only the cash field before pushing the whole shared status. The listener must be
     * non-null here.
     */
    void refreshCashState() {
        rewardData.cash = CashManager.getInstance().getCash();
        listener.onStatus(rewardData);
    }

    /**
     * Shows the boss red pack 1500 ms later on the calling thread's Looper. noAd selects the
     * dialog variant without an ad.
     */
    private void scheduleRedPack(boolean noAd, final long bubbleAmount) {
        // rewardData.startupFlag mirrors startupFlag and is set only in refreshRewardState, so no
        // red pack appears before the first status refresh with a valid model.
        if (!rewardData.startupFlag) return;
        (new Handler())
                .postDelayed(() ->
                        showRedPack(noAd, bubbleAmount)
                , 1500L);
    }

    /**
     * Static and shared across instances. lastStageId is set on FinishStage, and currentLevel is
     * set by each onTaskAction.
     */
    private static int lastStageId, currentLevel;
    /**
     * Sets CashManager's level to the finished stage while the dialog is open. onRedPackDismissed
     * restores it to currentLevel. With an ad, the second argument is true unless the evaluate
     * prompt is flagged.
     */
    private void showRedPack(boolean noAd, long bubbleAmount) {
        CashManager.getInstance().setLevel(lastStageId);
        BossRewardDialog dialog = new BossRewardDialog(activity);
        dialog.setDismissListener((type) -> onRedPackDismissed(type));
        if (noAd) {
            dialog.showNoAd(bubbleAmount);
        } else {
            dialog.showReward(bubbleAmount, !shouldShowEvaluate());
        }
    }

    /**
     * Requires a set listener. It pushes coin and cash changes, then restores the level saved by
     * onTaskAction.
     */
    private void onRedPackDismissed(OnRedPkgDismissListener.TAG result) {
        listener.onCoinsChanged();
        refreshCashState();
        CashManager.getInstance().setLevel(currentLevel);
    }

    /**
     * Gated on the same startupFlag as the red pack. The dialog starts from total and reports each
     * new total through notifyCoinChange.
     */
    private void showCoinReward(long baseReward, long total) {
        if (!rewardData.startupFlag) return;
        CoinRewardDialog dialog = new CoinRewardDialog(activity);
        dialog.setTotal(total);
        dialog.setCallback((newTotal) -> notifyCoinChange(newTotal));
        dialog.show(baseReward);
    }

    private void notifyCoinChange(long total) {
        listener.onCoinChanged(total);
    }

    static void logSdk(String msg) {
        if (DebugLog.isEnabled()) {
            DebugLog.logDebug(SDK_TAG, msg);
        }
    }

    public void trackEvent(String event) {
        logSdk("trackEvent:" + event);
        EventTracker.getInstance().createEvent(event)
                .send();
    }

    /**
     * Adds the current cash in yuan and the coin count to every event sent through this helper.
     */
    public void trackEventWithValue(String event, int stage) {
        logSdk("trackEvent:" + event);
        EventTracker.getInstance().createEvent(event)
                .put("eb_key1", stage)
                .put("current_cash", getCashYuan())
                .put("current_coin", UserData.getInstance().getCoins())
                .send();
    }

    public void trackEventWithValues(String event, int v1, int v2) {
        logSdk("trackEvent:" + event);
        EventTracker.getInstance().createEvent(event)
                .put("eb_key1", v1)
                .put("eb_key2", v2)
                .put("current_cash", getCashYuan())
                .put("current_coin", UserData.getInstance().getCoins())
                .send();
    }

    @Override
    public void onGameTimeChanged(int time) {
        runOnUi(()-> setGameTime(time));
    }

    /**
     * GameStats is written only when the value actually changes.
     */
    private void setGameTime(int time) {
        if (gameTime != time) {
            gameTime = time;
            GameStats.getInstance().setGameTime(gameTime);
        }
    }

    @Override
    public void onShowEvaluate(boolean show) {
        runOnUi(()-> applyShowEvaluate(show));
    }

    /**
     * The flag is set on the UI thread. The ad paths read it on whichever thread calls them.
     */
    private void applyShowEvaluate(boolean show) {
        showEvaluate = show;
    }

    @Override
    public void onCashSwitch(boolean on) {
        runOnUi(()-> setCashFlag(on));
    }

    private void setCashFlag(boolean on) {
        UserData.getInstance().setCashPanelVisible(activity, on);
    }

    @Override
    public void onShowCashPanel() {
        runOnUi(()-> refreshCashPanel());
    }

    private void refreshCashPanel() {
        UserData.getInstance().showPanel(activity);
    }

    @Override
    public void onResetCash() {
        runOnUi(()-> resetCash());
    }

    private static void resetCash() {
        UserData.getInstance().reset();
    }

    @Override
    public void onBannerPosition(int position) {
        runOnUi(()-> applyBannerPosition(position));
    }

    private void applyBannerPosition(int position) {
        BannerHelper.init(activity);
        BannerHelper.setPosition(activity, position);
    }

    @Override
    public void onAddCoins(final long amount) {
        runOnUi(()-> addCoins(amount));
    }

    private static void addCoins(long amount) {
        CashManager.getInstance().addCash(amount);
    }

    @Override
    public void onSubtractCoins(final long amount) {
        runOnUi(()-> subtractCoins(amount));
    }

    /**
     * Subtraction reuses addCash with the negated amount.
     */
    private static void subtractCoins(long amount) {
        CashManager.getInstance().addCash(-amount);
    }

    @Override
    public void onTaskAction(TaskActionType action, ObjectMap<String, Object> param) {
        Log.d(TAG, "onTaskAction:" + action + ", args:" + param);
        int currentStage = (Integer) param.get("level");
        long score = (Long) param.get("score");
        long totalGold = (Long) param.get("totalGold");
        if (totalGold != UserData.getInstance().getCoins()) {
            UserData.getInstance().setCoins(totalGold);
        }
        int gameTime = (Integer) param.get("game_time");
        int playCount = (Integer) param.get("todayStageCount");
        Object lineScore = param.get("fullLineScore");
        Object testCoin = param.get("testCoin");
        Object showTag = param.get("showTag");
        Object rate_enterType = param.get("rate_enterType");
        Object rate_index = param.get("rate_index");
        Object rate_isRate = param.get("isRate");
        Object todayCostRotate = param.get("todayCostRotate");
        Object rotate_enterType = param.get("rotate_enterType");
        Object rotate_quitType = param.get("rotate_quitType");
        currentLevel = currentStage;
        // Assigned directly, without the GameStats write that setGameTime performs.
        this.gameTime = gameTime;
        runOnUi(()-> dispatchTaskAction(action, currentStage, param, showTag, totalGold, playCount, lineScore, testCoin,
                rate_enterType, rate_index, rate_isRate, rotate_enterType, todayCostRotate, rotate_quitType));
    }

    /**
     * Does nothing while the SDK is disabled. Each case casts only the values it uses, so a
     * missing or wrongly typed value fails only for that action. The rotate cases substitute -1
     * when their value is absent.
     */
    private void dispatchTaskAction(TaskActionType action, int level, ObjectMap<String, Object> param, Object showTag, long totalGold, int playCount, Object lineScore, Object testCoin, Object rate_enterType, Object rate_index, Object rate_isRate, Object rotate_enterType, Object todayCostRotate, Object rotate_quitType) {

        if (!sdkEnabled) return;
        switch (action) {
            case Rating_Show:
                this.trackEventWithValue("gp_rate_show", (Integer) rate_enterType);
                break;
            case Rating_Rate:
                this.trackEventWithValues("gp_rate_rate", (Integer) rate_enterType, (Integer) rate_index);
                break;
            case Rating_Cancel:
                this.trackEventWithValue("gp_rate_cancel", (Integer) rate_enterType);
                break;
            case Rating_Gp:
                this.trackEventWithValue("gp_rate_gp", (Integer) rate_enterType);
                break;
            case Rating_Close:
                this.trackEventWithValues("gp_rate_close", (Integer) rate_enterType, (Integer) rate_isRate);
                break;
            case Get_Cash:
                // The coin amount is divided by 10000 as a float, so 15000 is reported as 1.5.
                RewardReporter.reportCash((Integer) param.get("statisTag"), (Long) param.get("getMoneyCoin") / 10000.0F);
                break;
            case RemoveFullLineBlocks:
                this.trackEventWithValue("eliminate_score", (Integer) lineScore);
                break;
            case FinishStage:
                long rewardAmount = (Long) param.get("coin");
                lastStageId = level;
                GameStats.getInstance().onStageFinished(level);
                UserData.getInstance().onLevelChanged(level);
                this.trackEventWithValue("levels_victory", level);
                // showTag must be an Integer. A value of 1 schedules the red pack, without an ad
                // for levels up to 2 and with one from level 3 on.
                boolean bossTime = (Integer) showTag == 1;
                if (bossTime) {
                    boolean noAd = level <= 2;
                    scheduleRedPack(noAd, rewardAmount);
                }
                break;
            case ClickRedBubble:
                rewardAmount = (Long) param.get("gold");
                UserData.getInstance().onLevelChanged(level);
                this.trackEventWithValue("click_random_RedEnvelope", level);
                showCoinReward(rewardAmount, totalGold);
                break;
            case StartStage:
                this.trackEventWithValues("levels_start", level, playCount);
                UserData.getInstance().onStageStart(activity);
                break;
            case FailedStage:
                this.trackEventWithValue("levels_ailure", level);
                break;
            case RestartStage:
                this.trackEventWithValue("game_refresh", level);
                break;
            case AddTestCoin:
                // testCoin must be a Long, and the listener must be set.
                CashManager.getInstance().addCash(((Long) testCoin).longValue());
                this.listener.onCoinsChanged();
                refreshCashState();
                break;
            case AddRedBubble:
                UserData.getInstance().onLevelChanged(level);
                this.trackEventWithValue("show_random_RedEnvelope", level);
                UserData.getInstance().showBubble(activity);
                CashManager.getInstance().showRedBubble(activity);
                break;
            case ReLiveClick:
                this.trackEventWithValue("c_continue", level);
                break;
            case ReLiveStart:
                this.trackEventWithValue("game_continue", level);
                break;
            case RotateEnter:
                this.trackEventWithValue("c_rotate", rotate_enterType != null ? (Integer) rotate_enterType : -1);
                break;
            case RotateCountCost:
                this.trackEventWithValue("cost_rotate", todayCostRotate != null ? (Integer) todayCostRotate : -1);
                break;
            case RotateQuit:
                this.trackEventWithValue("exit_rotate", rotate_quitType != null ? (Integer) rotate_quitType : -1);
                break;
            case EnterMainScene:
                UserData.getInstance().onLevelChanged(level);
                break;
        }
    }

    /**
     * Lifecycle hooks with empty bodies. Cleanup happens only in release.
     */
    public void onPauseSdk(boolean finishing) {}

    @Override
    public void onEvent(String event) {}

    @Override
    public void onDestroy() {}

    public void onResumeSdk() {}
}
