package com.mivinex.sdk;

/**
 * The game's moments the SDK hears of. valueKey is the key of the number the game sends with the
 * action, where it sends one.
 */
public enum TaskActionType {
    WatchVideo, StartStage, FailedStage, RestartStage, AddRedBubble, ClickRedBubble, EnterMainScene,
    ReLiveClick, ReLiveStart, AddTestCoin, Get_Cash,
    Rating_Show, Rating_Rate, Rating_Cancel, Rating_Gp, Rating_Close,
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
