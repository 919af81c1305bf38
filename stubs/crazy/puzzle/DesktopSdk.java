// Stand-in for the phone's ad/cash SDK (unnamed.SdkCenter on Android) in the desktop start:
// events and task actions are logged, rewarded videos are answered as watched, the status and its
// flags come from the AB config the Android config stand-in serves (config/app_config.json, read
// from the class path), server time is the device clock, and nothing is paid. Answers go through
// the game's SdkListener, as the SDK's do (a score reward is answered as shown). The cash is kept
// in the "DesktopSdk" preferences, as CashManager keeps it on Android. Its flags (configBool) are
// the system properties "flag.<name>", as on Android (flag.testmode turns test mode on).
package crazy.puzzle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.mivinex.master.AdPointId;
import com.mivinex.sdk.EntranceButtonType;
import com.mivinex.sdk.SdkApi;
import com.mivinex.sdk.SdkListener;
import com.mivinex.sdk.SdkStatus;
import com.mivinex.sdk.TaskActionType;

import unnamed.ConfigIds;

public class DesktopSdk implements SdkApi {
    private final JsonValue ab = new JsonReader().parse(DesktopSdk.class.getResourceAsStream("/config/app_config.json")).get("ab");
    private final SdkStatus status = new SdkStatus();
    private SdkListener listener;
    /** The cash, in 1/10000 units: score rewards, stage red packets and test cash added. */
    private long cash;

    private static void log(String message) {
        Gdx.app.log("DesktopSdk", message);
    }

    private static Preferences prefs() {
        return Gdx.app.getPreferences("DesktopSdk");
    }

    private void addCash(long amount) {
        cash += amount;
        prefs().putLong("cash", cash).flush();
    }

    private JsonValue serve(int serveId) {
        return ab.get(String.valueOf(serveId));
    }

    @Override
    public void setListener(SdkListener listener) {
        this.listener = listener;
    }

    @Override
    public void startSdk() {
        cash = prefs().getLong("cash", 0);
        listener.onReady();
    }

    @Override
    public void refreshStatus() {
        status.cash = cash;
        status.startupFlag = serve(ConfigIds.ServeId.INTERCEPT).getInt("variant", 0) == 1;
        status.cashSwitchOn = serve(ConfigIds.ServeId.CASH_SWITCH).getInt("switch", 0) == 1;
        status.freeTimes = serve(ConfigIds.ServeId.FREE_TIMES).get("payload").getInt("free_times", SdkStatus.DEFAULT_FREE_TIMES);
        listener.onStatus(status);
    }

    @Override
    public SdkStatus getStatus() {
        return status;
    }

    @Override
    public String getAbConfig(int abFlag) {
        boolean served = abFlag == ConfigIds.ServeId.AB_997 || abFlag == ConfigIds.ServeId.AB_998;
        return served ? serve(abFlag).get("payload").toJson(JsonWriter.OutputType.json) : null;
    }

    @Override
    public boolean showVideoAd(int slotId, String placement) {
        log("rewarded video " + placement + " watched");
        listener.onAdRewarded(slotId, true);
        return false;
    }

    @Override
    public void requestServerTime() {
        listener.onServerTime(System.currentTimeMillis());
    }

    @Override
    public void showPayDialog(int type, String msg, String lang) {
        listener.onPayResult(0, "payment type " + type + " not available");
    }

    @Override
    public void showAd(String tag) {
        log("ad " + tag);
        listener.onAdFinished();
    }

    @Override
    public void showScoreReward(int level, long gold) {
        log("score reward " + level + ": " + gold);
        addCash(gold);
        listener.onDialogVisible(true);
    }

    @Override
    public void onAddCoins(long amount) {
    }

    @Override
    public void onSubtractCoins(long amount) {
    }

    @Override
    public void onResetCash() {
    }

    @Override
    public long onCashRequest() {
        listener.onCashUpdate(cash);
        return 0;
    }

    @Override
    public ObjectMap<String, Object> getInfo() {
        return null;
    }

    @Override
    public void setLanguage(String language) {
        log("language " + language);
    }

    @Override
    public boolean configBool(String option, boolean def) {
        return Boolean.parseBoolean(System.getProperty("flag." + option, String.valueOf(def)));
    }

    @Override
    public boolean allowSkipLoading() {
        return false;
    }

    @Override
    public boolean onPopup() {
        return false;
    }

    /**
     * A tapped red bubble's gold is added to the player's and the new total answered; a stage red
     * packet (showTag 1) adds its coin to the cash.
     */
    @Override
    public void onTaskAction(TaskActionType action, ObjectMap<String, Object> param) {
        log("task " + action + " " + param);
        if (action == TaskActionType.ClickRedBubble) {
            listener.onCoinChanged((Long) param.get("totalGold") + (Long) param.get("gold"));
        } else if (action == TaskActionType.FinishStage && (Integer) param.get("showTag") == 1) {
            addCash((Long) param.get("coin"));
            listener.onCoinsChanged();
        } else if (action == TaskActionType.AddTestCoin) {
            addCash((Long) param.get("testCoin"));
            listener.onCoinsChanged();
        }
    }

    @Override
    public void onTrackEvent(int type, String name, Object value1, Object value2, ObjectMap<String, Object> param) {
        log("event " + name + " " + value1 + " " + value2 + " " + param);
    }

    @Override
    public void onEvent(String event) {
        log("event " + event);
    }

    @Override
    public void onReport(AdPointId id) {
        log("report " + id.tag);
    }

    @Override
    public void onEntranceClick(EntranceButtonType entrance) {
        log("entrance " + entrance);
    }

    @Override
    public void checkNetwork() {
    }

    @Override
    public void onLoadingStart() {
        log("loading");
    }

    @Override
    public void onLoadingFinished() {
        log("loaded");
    }

    @Override
    public void onBannerVisible(boolean visible) {
    }

    @Override
    public void onBannerPosition(int position) {
    }

    @Override
    public void showAdById(int slotId) {
        log("ad " + slotId);
    }

    @Override
    public void showAdAtSlot(int slotId, String placement) {
        log("ad " + slotId + " " + placement);
    }

    @Override
    public void onOpenStore() {
        log("store");
    }

    @Override
    public void onOpenSecondary() {
        log("secondary");
    }

    @Override
    public void onRate() {
        log("rate");
    }

    @Override
    public void onGameTimeChanged(int time) {
    }

    @Override
    public void onShowEvaluate(boolean show) {
    }

    @Override
    public void onCashSwitch(boolean on) {
    }

    @Override
    public void onShowCashPanel() {
    }

    @Override
    public void onDestroy() {
    }
}
