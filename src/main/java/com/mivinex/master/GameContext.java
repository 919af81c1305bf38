/*
 * Sets up the whole game on the libGDX thread. The constructor builds the SDK-backed helpers and
 * the launch config: design size, preload group, first scene and registry entries. setup() then
 * starts the SDK, loads the metadata and the save, builds the Player and publishes it through
 * Game's static fields before handing the config to GameApp. Each frame advances the UI, steps the
 * player while the game system runs and always delivers the player's events. The recordTaskAction
 * overloads add the common stage fields to every report sent to the SDK.
 */
package com.mivinex.master;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.mivinex.sdk.SdkApi;
import com.mivinex.sdk.TaskActionType;
import com.jsonmeta.RedPacketMeta;
import com.ui.AudioManager;
import com.ui.GameApp;
import com.ui.Scene;
import com.ui.UiNode;

import unnamed.BackStepButton;
import unnamed.Game;
import unnamed.GameScreen;
import unnamed.SaveRegistry;
import unnamed.StageGame;

/**
 * The game: the UI app with the game's metadata, save and Player, and its bridge to the SDK.
 * It can only be made inside libGDX's create(); GameApplication makes it.
 */
public class GameContext extends GameApp {
    public final SdkApi sdkBridge;
    public final RewardBridge rewardBridge;
    public GameData2 gameMeta;
    public Player playerModel;
    /**
     * The same object as GameApp's audioManager, under the name the game uses.
     */
    public final AudioManager audio = audioManager;
    public final GamePrefs prefs;
    public final GameSystem gameSystem = new GameSystem();
    public final RedDots redDots;
    public final NodeFactory nodeFactory = new NodeFactory();
    /**
     * Filled in the constructor and handed to GameApp in setup().
     */
    private final LaunchConfig config = new LaunchConfig();

    public GameContext(SdkApi sdkBridge) {
        this.sdkBridge = sdkBridge;
        rewardBridge = new RewardBridge(sdkBridge);
        prefs = new GamePrefs(sdkBridge);
        redDots = new RedDots(sdkBridge);
        // The screen is laid out for 1080x1920 and scaled to the window.
        config.width = 1080;
        config.height = 1920;
        // The main group lists the font, two textures for each of the seven block colours plus the
        // board pieces, and the sounds.
        LoadGroup main = new LoadGroup();
        main.fontNames.add("main/fonts/Font6");
        for (int i = 1; i <= 7; i++)
            main.textures.addAll("main/img/block_" + i, "main/img/suipian_0" + i);
        main.textures.addAll("main/img/block_gray", "main/img/box_01", "main/img/box_02", "main/img/box_03",
                "main/img/board");
        main.sounds.addAll("main/sound/move_up", "main/sound/put_down", "main/sound/eva_oneline",
                "main/sound/game_over");
        config.groups.put("main", main);
        config.initialGroup = "main";
        // When GameApp calls it, startScene tells the SDK that loading has finished and returns
        // the game screen.
        config.defaultScene = this::startScene;
        // The registry entries are factories, so each lookup builds a new node.
        config.registryEntries.put("langItem", () -> new UiNode("main/界面组件/lang_item"));
        config.registryEntries.put("backStepBtn", BackStepButton::new);
    }

    /**
     * Starts the SDK, loads the metadata and the save, starts the player, then loads the UI's
     * resources and enters the start scene.
     */
    public void setup() {
        sdkBridge.startSdk();
        sdkBridge.onLoadingStart();
        gameMeta = new Json().fromJson(GameData2.class, Gdx.files.internal("res/jsonmeta/GameData2.json"));
        // The static handles are set in dependency order: the save, the context, then the Player,
        // whose ticker and stageGame are published after it is built and loaded.
        SaveRegistry.dataSaver = new DataSaver();
        Game.context = this;
        playerModel = new Player(this);
        Game.timer = playerModel.ticker;
        playerModel.load();
        Game.stageGame = playerModel.stageGame;
        setup(config);
    }

    private Scene startScene() {
        sdkBridge.onLoadingFinished();
        return new GameScreen();
    }

    public void resize(int width, int height) {
        // width and height are not used; the viewport is worked out again and the layout
        // refreshed.
        updateViewport();
        onLayout();
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);
        // The player ticks only while gameSystem runs, but its queued events are delivered every
        // frame, paused or not.
        if (gameSystem.isRunning())
            playerModel.update(delta);
        playerModel.updateEvents();
    }

    @Override
    public void onPause() {
        // Pause and resume are handed to the player only.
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
        // A finished stage brings the stage red packet of the player's rule, in 1/10000 units.
        if (action == TaskActionType.FinishStage) {
            RedPacketMeta.RuleConfig rule = playerModel.stageGame.findRedPacketRuleByMoney();
            // With no matching rule, 0 is sent, and the coin is always a Long; a rule with
            // stageCash 5000 sends half a unit.
            param.put("coin", rule == null ? 0L : rule.stageCash);
        }
        sdkBridge.onTaskAction(action, param);
    }

    /** An amount goes under the action's valueKey. */
    public void recordTaskAction(TaskActionType action, long value) {
        ObjectMap<String, Object> param = taskParams();
        param.put(action.valueKey, value);
        sdkBridge.onTaskAction(action, param);
    }

    /** The action with its own values. */
    public void recordTaskAction(TaskActionType action, ObjectMap<String, Object> values) {
        ObjectMap<String, Object> param = taskParams();
        // putAll runs after the common fields, so a given key replaces one of them, such as level
        // or score.
        param.putAll(values);
        sdkBridge.onTaskAction(action, param);
    }

    /** Asks the SDK for the rewarded video; its reward comes back through Player.onVideoReward. */
    public void showVideo(AdPointId id) {
        // The ordinal becomes the slot id that onAdRewarded maps back, and the tag names the
        // placement.
        sdkBridge.showVideoAd(id.ordinal(), id.tag);
    }

    /**
     * The common fields of every task report, read from the current StageGame when the call is
     * made; it returns a new map each call, so callers can add keys freely.
     */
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
