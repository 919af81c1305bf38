/*
 * Base class for the parts of the player. Each outer hook forwards to a narrower one, so a
 * subclass overrides only the narrow hook it needs. init must come first, because it stores the
 * player's GameData2 in meta before loadGameData runs, so an override of loadGameData can already
 * read meta.
 */
package com.mivinex.master;

import com.mivinex.sdk.SdkConfig;
import com.mivinex.sdk.SdkEvent;

/**
 * A part of the player's game. Player calls the first hooks; each hands on to the module's own
 * hook below it (init to loadGameData, onStart to onEnter, and so on). All do nothing until a
 * module overrides them.
 */
public class PlayerModule {
    /** The game's metadata, set at init. */
    protected GameData2 meta;

    public void init(Player player, PlayerState state) {
        meta = player.gameData;
        loadGameData();
    }

    public void onStart() {
        onEnter();
    }

    public void onSecondTick() {
        onTick();
    }

    public void onNewDay() {
        resetDailyCounters();
    }

    public void onTimeRestored() {
    }

    public void onVideoReward(AdPointId id) {
        onAdReward(id);
    }

    public void onPause() {
    }

    /** The game is back in the foreground. */
    public void onResume() {
        onShow();
    }

    public void onSdkEvent(SdkEvent event) {
        // Only SdkConfig events reach onSdkConfigUpdate. Any other SdkEvent subclass, and null,
        // fails the instanceof test and is dropped here.
        if (event instanceof SdkConfig)
            onSdkConfigUpdate((SdkConfig) event);
    }

    public void update(float delta) {
    }

    public void loadGameData() {
    }

    public void onEnter() {
    }

    public void onShow() {
    }

    public void onTick() {
    }

    public void onAdReward(AdPointId id) {
    }

    public void onSdkConfigUpdate(SdkConfig config) {
    }

    public void resetDailyCounters() {
    }
}
