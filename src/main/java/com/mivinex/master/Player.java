/*
 * Root of the player session: it owns the task scheduler, the DateManager, the PlayerState, the
 * event dispatcher and an ordered list of modules. load prepares the time and state records and
 * then calls start, which builds the modules, initializes and starts each one, and only then asks
 * for server time. update runs every frame and turns elapsed time into once-per-second ticks.
 * Platform callbacks for day change, video reward, pause, resume, server time and SDK events are
 * passed on to each module in list order, and most of them are ignored until start has finished.
 */
package com.mivinex.master;

import com.badlogic.gdx.utils.Array;
import com.ui.TaskScheduler;
import com.ui.UiUtils;
import com.mivinex.sdk.SdkEvent;
import com.mivinex.sdk.TaskActionType;

import unnamed.DataModule;
import unnamed.StageModule;
import unnamed.StageGame;

public class Player {
    private final String tag= "Player";
    private boolean initialized;


    /**
     * Named scheduled tasks; DateManager schedules its time requests here.
     */
    public TaskScheduler ticker = new TaskScheduler();
    /**
     * Collects frame time until a whole second has passed.
     */
    private float accumulator;
    public DateManager dateManager;
    public PlayerState state = new PlayerState();
    public long onlineTime;
    private Array<PlayerModule> tickers= new Array<>(PlayerModule.class);
    public final GameContext context;
    //数据列表
    public GameData2 gameData;
    public DataModule dataModule;
    public StageGame stageGame;
    public StageModule stageModule;
    /**
     * Every module-wide broadcast runs in this list order, which is the order of createModules.
     */
    Array<PlayerModule> modules = new Array<>(PlayerModule.class);
    EventDispatcher events;

    public Player(GameContext game) {
        this.context = game;
        this.events = new EventDispatcher();
        dateManager = new DateManager(this);
        state.attach(this);
    }
    public void setLanguage(String language){

        context.setLanguage(language);
        dispatchEvent(PlayerEventType.onLanguageChanged);
        context.sdkBridge.setLanguage(language);
    }

    /**
     * The time record and the state are loaded before start, so modules see loaded data during
     * init.
     */
    void load() {
        gameData = context.gameMeta;
        dateManager.load();
        state.load();
        start();
    }

    /**
     * The cast is unchecked: T is inferred from the assignment target, and a mismatch throws
     * ClassCastException at the caller.
     */
    public <T extends PlayerModule> T addModule(PlayerModule module) {
        modules.add(module);
        return (T)module;
    }
    void createModules() {

        dataModule = addModule(new DataModule());
        stageGame = addModule(new StageGame());
        stageModule = addModule(new StageModule());
    }

    /**
     * The initialized flag keeps a second call from building the modules again.
     */
    public void start() {
        if (initialized) {
            return;
        }

        createModules();

        state.monitor.setEnabled(true);
        // Every module is initialized before any module gets onStart.
        for (int i = 0; i < modules.size; i++) {
            PlayerModule module = modules.items[i];
            module.init(this, state);
        }
        for (int i = 0; i < modules.size; i++) {
            PlayerModule module = modules.items[i];
            module.onStart();
        }


        dateManager.requestServerTime();


        initialized = true;
    }

    public void updateEvents() {

        ticker.processPending();
    }
    /**
     * At most one tickSecond runs per frame. With a 2.5 s delta, one tick runs and the accumulator
     * keeps 1.5, so the next frame ticks again.
     */
    public void update(float delta) {

        ticker.update(delta);
        state.update(delta);
        accumulator += delta;
        //每秒执行一次
        if (accumulator >= 1) {

            tickSecond();
            accumulator -= 1;
        }

        for (int i = 0; i < tickers.size; i++) {
            tickers.items[i].update(delta);
        }
        events.dispatchPending();
    }
    /**
     * The date manager ticks before the modules, so they read the updated clock in onSecondTick.
     */
    private void tickSecond() {
        if (!initialized) return;



        //离线模式跑一次
        dateManager.tick();

        for (int i = 0; i < modules.size; i++) {
            PlayerModule module = modules.items[i];
            module.onSecondTick();
        }
        events.dispatchNow(PlayerEventType.OnSecondTick, null);


    }
    /**
     * Called from DateManager.setServerTime; skipped before start, and modules are told before the
     * event is dispatched.
     */
    public void onNewDay() {

        if(UiUtils.loggingEnabled){
            UiUtils.logDebug(tag,"onNewDayonNewDayonNewDay",initialized);
        }
        if (!initialized)
            return;


        for (int i = 0; i < modules.size; i++) {
            PlayerModule module = modules.items[i];
            module.onNewDay();
        }

        dispatchEvent(PlayerEventType.OnNewDayComing);

    }
    /**
     * Modules get onTimeRestored only when the value goes from 0 to non-zero: on the first sync,
     * or after a failed request reset it to 0.
     */
    public void setOnlineTime(long serverTime) {
        long lastTime = onlineTime;
        onlineTime = serverTime;
        if(lastTime==0&&serverTime!=0){
            //在线时间恢复，通知各个模块
            for (int i = 0; i < modules.size; i++) {
                PlayerModule module = modules.items[i];
                module.onTimeRestored();
            }
        }
    }
    public static interface PlayerCallback {
        void run(Object[] args);
    }
    public static interface AdRewardCallback {
        void run(AdPointId adEventId);
    }
    public void addRunnableListener(Object key, PlayerEventType event, Runnable runnable) {
        events.addRunnableListener(key, event, runnable);
    }
    public void addCallbackListener(Object key, PlayerEventType event, PlayerCallback callback) {
        events.addCallbackListener(key, event, callback);
    }

    public void removeListeners(Object key) {
        events.removeListeners(key);
    }

    public void dispatchEvent(PlayerEventType event, Object... args) {
        events.dispatch(event, args);
    }
    public void dispatchEventNow(PlayerEventType event, Object... args) {
        events.dispatchNow(event, args);
    }

    /**
     * Does the same as addCallbackListener.
     */
    public void addCallbackListenerAlt(Object key, PlayerEventType event, PlayerCallback callback) {
        events.addCallbackListener(key, event, callback);

    }
    public void addVideoRewardListener(Object key, AdRewardCallback callback) {
        events.addAdRewardListener(key, PlayerEventType.VideoReward, callback);
    }
    /**
     * Nothing happens unless unlocked is true. The task action is recorded first, then listeners
     * from addVideoRewardListener get the event, then each module.
     */
    public void onVideoReward(AdPointId adEventId, boolean unlocked) {
        if(unlocked){//真广告奖
            context.recordTaskAction(TaskActionType.WatchVideo);
            dispatchEvent(PlayerEventType.VideoReward, adEventId);
            UiUtils.logDebug(tag,"onVideoReward", adEventId, unlocked);

            for (int i = 0; i < modules.size; i++) {
                PlayerModule module = modules.items[i];
                module.onVideoReward(adEventId);
            }
        }
    }

    public void onPause() {
        if (!initialized)
            return;
        if (dateManager != null)
            dateManager.onPause();

        for (int i = 0; i < modules.size; i++) {
            PlayerModule module = modules.items[i];
            module.onPause();
        }
    }
    /**
     * On resume the time request restarts with reset backoff. onEnterForeground is dispatched even
     * before start.
     */
    public void onResume() {
        if (initialized) {
            if (dateManager != null)
                dateManager.retryRequest();
            for (int i = 0; i < modules.size; i++) {
                PlayerModule module = modules.items[i];
                module.onResume();

            }
        }

        dispatchEventNow(PlayerEventType.onEnterForeground);
    }
    /**
     * Entry point for the SDK's server-time reply, in milliseconds; it is dropped until start has
     * finished.
     */
    public void onServerTime(long serverTime) {
        if (!initialized)
            return;
        if (dateManager != null)
            dateManager.onTimeResponse(serverTime);

    }

    public void dispatchSdkEvent(SdkEvent data) {
        for (int i = 0; i < modules.size; i++) {
            PlayerModule module = modules.items[i];
            module.onSdkEvent(data);

        }


    }
}
