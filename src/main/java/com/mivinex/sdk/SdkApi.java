/*
 * The calls the game makes into the SDK: lifecycle, ads and videos, cash and coins, event
 * tracking, task actions and config queries. Quick answers are return values. refreshStatus,
 * showVideoAd and requestServerTime answer later through the listener given to setListener, so a
 * listener must be set before their answers can reach the game.
 */
package com.mivinex.sdk;

import com.badlogic.gdx.utils.ObjectMap;
import com.mivinex.master.AdPointId;

/**
 * What the game asks of the phone's ad/cash SDK. Answers that take time come back through the
 * SdkListener set on it.
 */
public interface SdkApi {
    void startSdk();

    void checkNetwork();

    /** The SDK answers with its status through SdkListener.onStatus. */
    void refreshStatus();

    void onLoadingStart();

    boolean allowSkipLoading();

    void showPayDialog(int type, String msg, String lang);

    void showAd(String tag);

    void onEntranceClick(EntranceButtonType entrance);

    void showScoreReward(int level, long gold);

    void setListener(SdkListener listener);

    void onBannerVisible(boolean visible);

    boolean onPopup();

    void onReport(AdPointId id);

    /** The reward comes later through SdkListener.onAdRewarded with the same slot. */
    boolean showVideoAd(int slotId, String placement);

    void showAdById(int slotId);

    void showAdAtSlot(int slotId, String placement);

    /**
     * value1, value2 and param are untyped. RedDots passes the int shown as value1 and null for
     * the other two.
     */
    void onTrackEvent(int type, String name, Object value1, Object value2, ObjectMap<String, Object> param);

    String getAbConfig(int abFlag);

    void onOpenStore();

    void onOpenSecondary();

    void onRate();

    /**
     * GamePrefs passes its stored value as def, so the value returned here decides the switch, not
     * the game's own preference.
     */
    boolean configBool(String option, boolean def);

    ObjectMap<String, Object> getInfo();

    long onCashRequest();

    void onLoadingFinished();

    SdkStatus getStatus();

    void onGameTimeChanged(int time);

    void onShowEvaluate(boolean show);

    void onCashSwitch(boolean on);

    void onShowCashPanel();

    void onResetCash();

    void onBannerPosition(int position);

    void onAddCoins(long amount);

    void onSubtractCoins(long amount);

    /**
     * param always holds level (Integer), score (Long), totalGold (Long), game_time (Integer) and
     * todayStageCount (Integer), and the action's own keys.
     */
    void onTaskAction(TaskActionType action, ObjectMap<String, Object> param);

    void onEvent(String event);

    void onDestroy();

    void setLanguage(String language);

    /** The answer, in milliseconds, comes through SdkListener.onServerTime. */
    void requestServerTime();
}
