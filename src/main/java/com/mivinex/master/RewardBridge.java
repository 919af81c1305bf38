/*
 * Pass-through to the SdkApi given at construction, with no checks or state of its own. showReward
 * widens amount to long for showScoreReward, whose first parameter is named level there.
 */
package com.mivinex.master;

import com.mivinex.sdk.SdkApi;

/**
 * The game's reward moments handed to the SDK: its status asked for again, the play time, and a
 * score reward to show.
 */
public class RewardBridge {
    private final SdkApi sdk;

    public RewardBridge(SdkApi sdk) {
        this.sdk = sdk;
    }

    public void refresh() {
        sdk.refreshStatus();
    }

    public void showReward(int enterType, int amount) {
        sdk.showScoreReward(enterType, amount);
    }

    public void onGameTime(int seconds) {
        sdk.onGameTimeChanged(seconds);
    }
}
