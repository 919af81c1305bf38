/*
 * Bridges libGDX's lifecycle and the SDK's callbacks to GameContext. Lifecycle calls are passed on
 * directly, while every SDK answer is posted with postRunnable, so it runs on the render thread.
 * The listener is set in the constructor, and the game field stays null until create() builds it.
 */
package com.mivinex.master;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.mivinex.sdk.SdkApi;
import com.mivinex.sdk.SdkConfig;
import com.mivinex.sdk.SdkListener;
import com.mivinex.sdk.SdkStatus;

import unnamed.ConfigIds;

/**
 * The game as libGDX runs it, and the SDK's listener. Made with the SDK before libGDX starts, it
 * makes the GameContext in create() and hands libGDX's calls on to it. The SDK's answers may come
 * on any thread: each reaches the game on the libGDX thread.
 */
public class GameApplication implements ApplicationListener, SdkListener {
    private final SdkApi sdk;
    /**
     * Null until create(); the posted SDK runnables read it when they run.
     */
    public GameContext game;

    public GameApplication(SdkApi sdk) {
        this.sdk = sdk;
        sdk.setListener(this);
    }

    @Override
    public void create() {
        game = new GameContext(sdk);
        game.setup();
    }

    @Override
    public void resize(int width, int height) {
        game.resize(width, height);
    }

    @Override
    public void render() {
        game.renderFrame();
    }

    @Override
    public void pause() {
        game.onPause();
    }

    @Override
    public void resume() {
        // libGDX's resume maps to the game's onStart, which resumes the player.
        game.onStart();
    }

    @Override
    public void dispose() {
        game.dispose();
    }

    @Override
    public void onStatus(SdkStatus status) {
        // Builds a new SdkConfig from the status on the SDK's thread, then hands it to the player
        // on the render thread.
        SdkConfig config = new SdkConfig();
        config.realMoney = status.cash;
        config.realMoneyEnabled = status.cashSwitchOn;
        config.sdkFlag = status.startupFlag;
        config.freeRotateCount = status.freeTimes;
        // The red-packet rules' AB group is served as AB config 997: {"group": 1}.
        String ab = sdk.getAbConfig(ConfigIds.ServeId.AB_997);
        // A missing AB config gives group 0; a present one is parsed, and a missing group key also
        // gives 0, so {"group": 1} gives 1.
        config.abGroup = ab == null ? 0 : new JsonReader().parse(ab).getInt("group", 0);
        Gdx.app.postRunnable(() -> game.playerModel.dispatchSdkEvent(config));
    }

    @Override
    public void onAdRewarded(int slotId, boolean rewarded) {
        // slotId is the ordinal that GameContext.showVideo sent, so slot 1 comes back as
        // Video_Rotate; rewarded says whether the reward was earned.
        Gdx.app.postRunnable(() -> game.playerModel.onVideoReward(AdPointId.values()[slotId], rewarded));
    }

    @Override
    public void onServerTime(long time) {
        // The server time goes to the player unchanged.
        Gdx.app.postRunnable(() -> game.playerModel.onServerTime(time));
    }

    /** The SDK's gold total, after a reward it credited, becomes the game's gold. */
    @Override
    public void onCoinChanged(long total) {
        Gdx.app.postRunnable(() -> game.playerModel.stageGame.setGold(total));
    }

    /** The SDK's cash changed: its status is asked for again, and the game shows the new cash. */
    @Override
    public void onCoinsChanged() {
        Gdx.app.postRunnable(() -> game.rewardBridge.refresh());
    }

    /** The SDK shows the rating's score reward: it is not shown again on the next return. */
    @Override
    public void onDialogVisible(boolean visible) {
        Gdx.app.postRunnable(() -> game.playerModel.stageGame.setGpReward(visible));
    }

    // Nothing in the game waits for these answers.

    @Override
    public void onReady() {
    }

    @Override
    public void onPayResult(int code, String message) {
    }

    @Override
    public void onAdFinished() {
    }


    @Override
    public void onCashUpdate(long cash) {
    }

}
