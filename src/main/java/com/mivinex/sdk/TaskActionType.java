/*
 * A constant built with a valueKey names the param key for its value in SdkApi.onTaskAction.
 * Constants built without one get null through the no-argument constructor. The five Rating
 * actions all share "rate_enterType", so the key alone does not tell which action sent the value.
 */
package com.mivinex.sdk;

/**
 * The game's moments the SDK hears of. valueKey is the key of the number the game sends with the
 * action, where it sends one.
 */
public enum TaskActionType {
    WatchVideo, StartStage, FailedStage, RestartStage, AddRedBubble, ClickRedBubble("gold"), EnterMainScene,
    ReLiveClick, ReLiveStart, AddTestCoin("testCoin"), Get_Cash,
    Rating_Show("rate_enterType"), Rating_Rate("rate_enterType"), Rating_Cancel("rate_enterType"),
    Rating_Gp("rate_enterType"), Rating_Close("rate_enterType"),
    FinishStage("showTag"), RemoveFullLineBlocks("fullLineScore"), RotateEnter("rotate_enterType"),
    RotateQuit("rotate_quitType"), RotateCountCost("todayCostRotate");

    public final String valueKey;

    TaskActionType() {
        this(null);
    }

    TaskActionType(String valueKey) {
        this.valueKey = valueKey;
    }
}
