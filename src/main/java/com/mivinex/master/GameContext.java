package com.mivinex.master;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.mivinex.sdk.SdkApi;
import com.mivinex.sdk.TaskActionType;
import com.ui.GameApp;
import com.ui.Scene;

import unnamed.Game;
import unnamed.SaveRegistry;
import unnamed.StageGame;

/**
 * The game: the UI app with the game's metadata, save and Player, and its bridge to the SDK.
 * It can only be made inside libGDX's create(); GameApplication makes it.
 */
public class GameContext extends GameApp {
    public final SdkApi sdkBridge;
    public final RewardBridge rewardManager;
    public GameData2 gameMeta;
    public Player playerModel;
    private final LaunchConfig config = new LaunchConfig();

    public GameContext(SdkApi sdkBridge) {
        this.sdkBridge = sdkBridge;
        rewardManager = new RewardBridge(sdkBridge);
        config.groups.put("main", new LoadGroup());
        config.initialGroup = "main";
        config.defaultScene = this::startScene;
    }

    /**
     * Starts the SDK, loads the metadata and the save, starts the player, then loads the UI's
     * resources and enters the start scene.
     */
    public void setup() {
        sdkBridge.startSdk();
        sdkBridge.onLoadingStart();
        gameMeta = new Json().fromJson(GameData2.class, Gdx.files.internal("res/jsonmeta/GameData2.json"));
        SaveRegistry.dataSaver = new DataSaver();
        Game.context = this;
        playerModel = new Player(this);
        Game.timer = playerModel.ticker;
        playerModel.load();
        Game.player = playerModel.stageGame;
        setup(config);
    }

    private Scene startScene() {
        sdkBridge.onLoadingFinished();
        return new Scene();
    }

    public void resize(int width, int height) {
        updateViewport();
        onLayout();
    }

    @Override
    public void update2(float delta) {
        super.update2(delta);
        playerModel.update(delta);
        playerModel.updateEvents();
    }

    @Override
    public void onPause() {
        playerModel.onPause();
    }

    @Override
    public void onStart() {
        playerModel.onResume();
    }

    public void recordTaskAction(TaskActionType action) {
        sdkBridge.onTaskAction(action, taskParams());
    }

    /** value goes under the action's valueKey. */
    public void recordTaskAction(TaskActionType action, int value) {
        ObjectMap<String, Object> param = taskParams();
        param.put(action.valueKey, value);
        // The game keeps no amount for a stage's red packet.
        if (action == TaskActionType.FinishStage)
            param.put("coin", 0L);
        sdkBridge.onTaskAction(action, param);
    }

    private ObjectMap<String, Object> taskParams() {
        StageGame stage = playerModel.stageGame;
        ObjectMap<String, Object> param = new ObjectMap<>();
        param.put("level", stage.getStageIndex());
        param.put("score", stage.getTotalScore());
        param.put("totalGold", stage.getGold().toLong());
        param.put("game_time", stage.getGameTime());
        param.put("todayStageCount", stage.getTodayStageCount());
        return param;
    }
}
