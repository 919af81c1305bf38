/*
 * Plain public fields that DataSaver writes to and reads from JSON by field name, so each field is
 * part of the save format and renaming one loses its stored value. The counters are changed in
 * place by the game, and the round strings hold the running round so that it can be rebuilt.
 */
package com.jsonmeta;

import com.badlogic.gdx.utils.Array;
import com.mivinex.master.GoldAmount;

/**
 * The player's save: the round, the stage, the guide, the red bubbles and the daily counters.
 * A round is running in roundState 1 and failed in 2; a stage is started in stageState 1, cleared
 * in 2 and failed in 3.
 */
public class GameData {
    public int enterCount;
    public int stageIndex;
    public int stageState;
    public int roundState;
    /** The round's steps, "blockStr,xIndex,yIndex,variant,groupSlot" joined by "|". */
    public String roundHistoryPositions = "";
    /** The board, "row,col,colour" joined by "|". */
    public String roundCellsStr = "";
    /** The tray, one block group id a slot joined by "|". */
    public String roundBlockGroupsStr = "";
    public int roundStep;
    public int roundBackStep;
    /**
     * The scores are long so that totals over many rounds do not overflow an int.
     */
    public long roundScore;
    public int roundFullLineCount;
    public int roundTime;
    public long bestScore;
    public long totalScore;
    public int stageScore;
    public int totalFullLineCount;
    public int stageFullLineCount;
    public int totalGameCount;
    public int stageStep;
    public int stageRandomKey;
    public int stageShowBubbleStep;
    public int stageRedBubbleCount;
    /**
     * No initializer, so this list is null in a new GameData until something fills it.
     */
    public Array<BubbleEntry> bubbleList;
    public int leftRefreshBlockGroup;
    public int todayStageCount;
    public int todayFreeRotateCount;
    public int todayCostRotateCount;
    /**
     * Non-null defaults, so a new player starts with zero gold instead of a null value.
     */
    public GoldAmount todayGold = new GoldAmount(0);
    public GoldAmount gold = new GoldAmount(0);
    public int gameTime;
    public int guideStep;
    public int guideBubble;
    public int giftStageInterval;
    public boolean isGpReward;
    public boolean isClickGp;
    /**
     * Kept with the rest of the save, so it survives a restart.
     */
    public int enterType;

    /** A red bubble on the board cell at row xIndex, column yIndex. */
    public static class BubbleEntry {
        public int xIndex;
        public int yIndex;
    }
}
