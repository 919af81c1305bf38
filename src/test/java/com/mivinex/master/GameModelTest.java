/*
 * Drives the block-puzzle model through the desktop GameApplication with a recording SDK. A class
 * rule starts the app once, and before each test freshGame recreates it on cleared "GameData" and
 * "SoleData" preferences. The tests call StageGame, DateManager and GameContext inside gdx.run,
 * then advance frames so queued player events and SDK calls arrive. Listener events and SDK calls
 * are asserted only after gdx.frames, as the tests expect them on a later frame. The helpers build
 * an 8 by 8 board and record piece placements the way a played step would.
 */
package com.mivinex.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.jsonmeta.GameData;
import com.mivinex.sdk.SdkConfig;
import com.mivinex.sdk.TaskActionType;
import com.ui.GdxTestSupport;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Calendar;

import crazy.puzzle.DesktopSdk;
import unnamed.BlockItem;
import unnamed.BlockPiece;
import unnamed.BoardCell;
import unnamed.GameScreen;
import unnamed.SaveRegistry;
import unnamed.StageGame;

/** The game model as the desktop start runs it: the real GameContext, Player and StageGame. */
public class GameModelTest {
    /** The desktop SDK stand-in, recording what reaches onTaskAction and showScoreReward. */
    static class RecordingSdk extends DesktopSdk {
        /**
         * Keyed by action type, so a repeated action keeps only its last parameters, and size
         * counts distinct types.
         */
        final ObjectMap<TaskActionType, ObjectMap<String, Object>> actions = new ObjectMap<>();
        /**
         * Gold amounts passed to showScoreReward, in call order; peek gives the latest.
         */
        final Array<Long> scoreRewards = new Array<>();

        @Override
        public void onTaskAction(TaskActionType action, ObjectMap<String, Object> param) {
            actions.put(action, param);
        }

        @Override
        public void showScoreReward(int level, long gold) {
            scoreRewards.add(gold);
        }
    }

    /**
     * Static because the class rule is built before any test instance, so one SDK is shared by all
     * tests and keeps earlier calls unless a test clears them.
     */
    static final RecordingSdk sdk = new RecordingSdk();
    @ClassRule
    public static final GdxTestSupport gdx = new GdxTestSupport(() -> new GameApplication(sdk));
    /**
     * The application the rule created; create replaces its game field on every freshGame, so
     * game() and stage() read it anew on each call instead of caching it.
     */
    final GameApplication main = (GameApplication) gdx.app;
    /**
     * Argument arrays of the player events heard through listen, in arrival order.
     */
    final Array<Object[]> heard = new Array<>();

    GameContext game() {
        return main.game;
    }

    StageGame stage() {
        return main.game.playerModel.stageGame;
    }

    void listen(PlayerEventType event) {
        // Registers on the current Player, so it must run after freshGame's create.
        game().playerModel.addCallbackListener(this, event, args -> heard.add(args));
    }

    /** Starts the game again on an empty save; the SDK's first answers arrive. */
    @Before
    public void freshGame() {
        gdx.run(() -> {
            // Disposing and clearing both preference files before create makes each test start
            // from an empty save, with nothing left over from an earlier test.
            main.dispose();
            Gdx.app.getPreferences("GameData").clear();
            Gdx.app.getPreferences("SoleData").clear();
            main.create();
        });
        // Runs frames until a current scene exists, which place needs as its GameScreen.
        gdx.framesUntil(() -> game().getCurrentScene() != null);
    }

    static BoardCell[][] board() {
        // Rows and columns 0 to 7, each cell built with its own coordinates and indexed as
        // [row][col].
        BoardCell[][] cells = new BoardCell[8][8];
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++)
                cells[i][j] = new BoardCell(i, j);
        return cells;
    }

    /** Records the placement of the group at the cell, its cells put on the board first. */
    void place(BoardCell[][] cells, String groupId, int row, int col, int slot, String groups) {
        // slot + 2 is the piece's block index, so slot 0 gives 2; the history's fourth field holds
        // it, as in "b9,0,0,2,0".
        BlockPiece piece = new BlockPiece((GameScreen) game().getCurrentScene(), groupId, slot + 2);
        piece.row = row;
        piece.col = col;
        piece.slot = slot;
        // Each offset of the group's shape is added to the anchor, dx to the row and dy to the
        // column; the cells get their items before recordStep, so the recorded board already holds
        // the piece.
        for (unnamed.Offset point : game().gameMeta.m_blockGroupMetas.get(groupId).points) {
            BlockItem item = new BlockItem("block_" + (slot + 2));
            item.setGridPos(row + point.dx, col + point.dy);
            cells[row + point.dx][col + point.dy].item = item;
        }
        // groups is the remaining-groups string stored with this step; an undo brings back the
        // string stored with the step before it.
        stage().recordStep(cells, groups, piece);
    }

    void clearStages(int count) {
        for (int i = 0; i < count; i++) {
            // Adds exactly the score still missing to the current target, with one line cleared,
            // then starts the next stage; on stage 1 at total 0 it adds 200.
            stage().addScore(stage().getCurrentStageTargetScore() - stage().getTotalScore(), 1);
            stage().restartStageIfPending();
        }
    }

    @Test
    public void aRoundScoresAndTheTargetWithAClearedLineAdvancesTheStage() {
        gdx.run(() -> {
            listen(PlayerEventType.AddStageIndex);
            StageGame s = stage();
            assertEquals(1, s.getStageIndex());
            // One call raises total, stage and best score together; 150 of stage 1's 200 target is
            // 0.75 progress.
            s.addScore(150, 0);
            assertEquals(150, s.getTotalScore());
            assertEquals(150, s.getStageScore());
            assertEquals(150, s.getBestScore());
            assertEquals(0.75f, s.getStageProgress(), 1e-6);
            s.addScore(60, 0);
            // At 210 the target is passed, but the stage only finishes on a call whose second
            // argument clears a line, as the next call does.
            assertFalse("no line cleared yet", s.isStageFinished());
            s.addScore(10, 1);
            assertTrue(s.isStageFinished());
            assertEquals(2, s.getStageIndex());
            // Finishing advances the index at once, while the AddStageIndex event waits for a
            // frame.
            assertEquals(0, heard.size);
        });
        gdx.frames(61);
        assertEquals(1, heard.size);
        // 61 frames add up to one whole second of game time.
        assertEquals("a second of play", 1, stage().getGameTime());
        gdx.run(() -> {
            StageGame s = stage();
            s.restartStageIfPending();
            assertFalse(s.isStageFinished());
            assertEquals(0, s.getStageScore());
            // After the restart, the 20 points past the 200 target count as progress against 300,
            // although the stage score starts again at 0.
            assertEquals(20 / 300f, s.getStageProgress(), 1e-6);
            s.startNewRound();
            // A new round resets only the round score; the total keeps all 220.
            assertEquals(0, s.getRoundScore());
            assertEquals(220, s.getTotalScore());
        });
    }

    @Test
    public void failingTakesTheStageScoreOffOnceAndReliveGivesItBack() {
        gdx.run(() -> {
            listen(PlayerEventType.ScoreUpdate);
            StageGame s = stage();
            s.addScore(120, 0);
            // The second failStage leaves the score alone: the 120 comes off once, and only three
            // ScoreUpdate events arrive in all.
            s.failStage();
            s.failStage();
            assertEquals(0, s.getTotalScore());
            assertEquals(0, s.getStageScore());
            s.reliveStage(120);
            assertEquals(120, s.getTotalScore());
            assertEquals(120, s.getStageScore());
        });
        gdx.frames(1);
        // The events are the add, the single fail carrying -120, and the relive, whose second
        // argument is the "relive_stage" tag.
        assertEquals(3, heard.size);
        assertEquals(-120L, heard.get(1)[0]);
        assertEquals("relive_stage", heard.get(2)[1]);
    }

    @Test
    public void aBackStepByVideoRebuildsTheBoardWithoutTheLastStepAndReturnsItsPiece() {
        // A one-element array lets the listener lambda hand its result out.
        StageGame.BackStepResult[] result = new StageGame.BackStepResult[1];
        gdx.run(() -> {
            game().playerModel.addCallbackListener(this, PlayerEventType.BackStepSuccessful, args -> result[0] = (StageGame.BackStepResult) args[0]);
            StageGame s = stage();
            s.setGuideStep(3);
            // With no recorded step the check answers BlockHistoryEmpty; after one step on stage 1
            // it answers Invalid, and it answers Ok only after three cleared stages and more
            // steps.
            assertSame(ResultCode.BlockHistoryEmpty, s.checkBackStep());
            BoardCell[][] cells = board();
            place(cells, "b9", 0, 0, 0, "|b3|b5");
            assertSame(ResultCode.Invalid, s.checkBackStep());
            // The round history survives these stage changes: b9's step is still the first entry
            // below.
            clearStages(3);
            place(cells, "b3", 1, 0, 1, "||b5");
            place(cells, "b5", 0, 5, 2, "b1|b2|b4");
            place(cells, "b1", 5, 5, 0, "|b2|b4");
            // Each entry is group, row, col, block index (slot + 2) and slot, joined by "|" in
            // step order.
            assertEquals("b9,0,0,2,0|b3,1,0,3,1|b5,0,5,4,2|b1,5,5,2,0", s.encodeRoundHistory());
            assertEquals(s.encodeRoundHistory(), ((GameData) SaveRegistry.dataSaver.getData()).roundHistoryPositions);
            // The history reaches the data saver and the "GameData" preference's "data" string at
            // once, with no frame in between.
            assertTrue(Gdx.app.getPreferences("GameData").getString("data").contains("b1,5,5,2,0"));
            assertSame(ResultCode.Ok, s.checkBackStep());
            // This video's reward performs the undo; its result comes through BackStepSuccessful a
            // frame later.
            game().showVideo(AdPointId.VideoBackStep);
        });
        gdx.frames(1);
        gdx.run(() -> {
            StageGame s = stage();
            // Only b3's two cells remain, each given as row, col and block index 3: row 0 was
            // already cleared at the third step, and b1's cells are taken away.
            assertEquals("row 0 cleared by the third step", "1,0,3|1,1,3", result[0].cellsStr);
            assertEquals("b1", result[0].removedStep.blockStr);
            // The groups string returns to the one stored with b5's step, so b1 is offered again.
            assertEquals("b1|b2|b4", s.getRoundBlockGroupsStr());
            assertEquals(result[0].cellsStr, s.getRoundCellsStr());
            // Only one undo is allowed per round, after which the answer is RoundBackStepLimit; a
            // failed stage turns the answer to Invalid.
            assertSame(ResultCode.RoundBackStepLimit, s.checkBackStep());
            s.failStage();
            assertSame(ResultCode.Invalid, s.checkBackStep());
        });
    }

    @Test
    public void redBubblesFollowTheirRulesInOrderAndGoWithTheirCells() {
        gdx.run(() -> {
            StageGame s = stage();
            assertTrue("the config's cash switch", s.isRealMoneyEnabled());
            assertFalse("guide", s.allowAddRedBubble());
            s.setGuideStep(3);
            // Past the guide, bubbles still wait for placed steps; four placements are enough
            // here.
            assertFalse("steps", s.allowAddRedBubble());
            BoardCell[][] cells = board();
            for (int i = 0; i < 4; i++)
                place(cells, "b1", i, 0, 0, "");
            assertTrue(s.allowAddRedBubble());
            // A freshly made config reads as money off, so pushing it blocks bubbles until
            // realMoneyEnabled is set again.
            SdkConfig off = new SdkConfig();
            off.abGroup = 1;
            s.onSdkConfigUpdate(off);
            assertFalse("money off", s.allowAddRedBubble());
            off.realMoneyEnabled = true;
            s.onSdkConfigUpdate(off);
            s.failStage();
            assertFalse("stage failed", s.allowAddRedBubble());
            s.reliveStage(0);
            // addRedBubble places a bubble without consulting allowAddRedBubble; once a bubble has
            // been added, the allow check refuses for the rest of the stage.
            s.addRedBubble(2, 3);
            assertFalse("one a stage", s.allowAddRedBubble());
            assertTrue(s.hasBubbleAt(2, 3));
            s.removeRedBubble(2, 3);
            assertFalse(s.hasBubbleAt(2, 3));
            s.addRedBubble(2, 3);
            s.addRedBubble(1, 0);
            // This next placement takes the bubble at (2, 3) away and leaves the one at (1, 0).
            place(cells, "b1", 4, 4, 0, "");
            assertFalse(s.hasBubbleAt(2, 3));
            assertTrue(s.hasBubbleAt(1, 0));
        });
    }

    @Test
    public void rotationsCountFreeAndCostFromTheSdkConfigAndDailyCountersResetOnANewDay() {
        gdx.run(() -> {
            listen(PlayerEventType.onRotateCountReward);
            StageGame s = stage();
            // Reads today's free rotations from the SDK config: 3.
            s.checkAndUpdateRotateAB();
            assertEquals("the config's free_times", 3, s.getTodayFreeRotateCount());
            s.addFreeRotateCount(-1);
            s.addCostRotateCount();
            assertEquals(2, s.getTodayFreeRotateCount());
            assertEquals(1, s.getTodayCostRotateCount());
            s.addFreeRotateCount(-5);
            // 2 - 5 would be -3, but after the config check the count reads 0.
            s.checkAndUpdateRotateAB();
            assertEquals(0, s.getTodayFreeRotateCount());
            // The video's reward gives free rotations back a frame later, announced by
            // onRotateCountReward: 0 becomes 2.
            game().showVideo(AdPointId.Video_Rotate);
        });
        gdx.frames(1);
        assertEquals(1, heard.size);
        gdx.run(() -> {
            StageGame s = stage();
            assertEquals(2, s.getTodayFreeRotateCount());
            // startStage bumps today's stage count, so the new-day reset of all three counters can
            // be seen.
            s.startStage();
            game().playerModel.onNewDay();
            assertEquals(0, s.getTodayFreeRotateCount());
            assertEquals(0, s.getTodayCostRotateCount());
            assertEquals(0, s.getTodayStageCount());
        });
    }

    @Test
    public void taskActionsReachTheSdkWithTheKeysAndTypesItReads() {
        gdx.run(() -> {
            // sdk is shared with the other tests, so their actions are dropped first.
            sdk.actions.clear();
            stage().addRedBubble(0, 0);
            game().recordTaskAction(TaskActionType.FinishStage, 1);
            game().recordTaskAction(TaskActionType.RemoveFullLineBlocks, 250);
            game().showVideo(AdPointId.Video_ReLive);
        });
        gdx.frames(1);
        // The relive video's reward also revives the screen's board: ReLiveStart.
        assertEquals(5, sdk.actions.size);
        // Every action carries the same player snapshot: level 1, score and gold as long 0, and
        // game time and today's stage count as Integers.
        for (ObjectMap<String, Object> param : sdk.actions.values()) {
            assertEquals(1, param.get("level"));
            assertEquals(0L, param.get("score"));
            assertEquals(0L, param.get("totalGold"));
            assertTrue(param.get("game_time") instanceof Integer);
            assertTrue(param.get("todayStageCount") instanceof Integer);
        }
        assertTrue(sdk.actions.containsKey(TaskActionType.WatchVideo));
        // FinishStage carries showTag 1 as an Integer and its coin as a long; RemoveFullLineBlocks
        // passes its score through as given.
        assertEquals(1, sdk.actions.get(TaskActionType.FinishStage).get("showTag"));
        assertEquals("rule 1's stage red packet", 5000L, sdk.actions.get(TaskActionType.FinishStage).get("coin"));
        assertEquals(250, sdk.actions.get(TaskActionType.RemoveFullLineBlocks).get("fullLineScore"));

        // Back in the foreground after the rating's store visit, the score reward shows.
        gdx.run(() -> stage().setClickGp(true));
        gdx.run(main::resume);
        gdx.frames(15);
        assertEquals(Long.valueOf(4900), sdk.scoreRewards.peek());
    }

    @Test
    public void serverTimeGoesOnlyForwardTicksRollsOverOnceAndIsKeptInSoleData() throws Exception {
        Player player = game().playerModel;
        long now = player.onlineTime;
        // Before any server answer, the online time is the device clock in seconds, within 5.
        assertEquals("the device clock", System.currentTimeMillis() / 1000, now, 5);
        gdx.run(() -> {
            Preferences prefs = Gdx.app.getPreferences("SoleData");
            DateManager dates = player.dateManager;
            // Both an earlier time and a far older one are ignored here: online time does not go
            // back.
            dates.checkServerTime(now - 100);
            dates.checkServerTime(1555000000L);
            assertEquals(now, player.onlineTime);
            dates.tick();
            assertEquals(now + 1, player.onlineTime);

            Calendar monday = Calendar.getInstance();
            // Picks the next Monday at least two days ahead, at local midnight, so the tick below
            // crosses both a day and a week boundary.
            monday.setTimeInMillis((now + 2 * 86400) * 1000);
            while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
                monday.add(Calendar.DAY_OF_MONTH, 1);
            monday.set(Calendar.HOUR_OF_DAY, 0);
            monday.set(Calendar.MINUTE, 0);
            monday.set(Calendar.SECOND, 0);
            long midnight = monday.getTimeInMillis() / 1000;
            // Set one second before midnight, so a single tick lands on 00:00.
            dates.checkServerTime(midnight - 1);
            StageGame s = player.stageGame;
            s.startStage();
            dates.tick();
            // The rollover resets today's stage count, which startStage had just raised, and saves
            // a record stamped with midnight.
            assertEquals("a new day at Monday 00:00", 0, s.getTodayStageCount());
            assertTrue("saved at the rollover", prefs.getString("data").startsWith(midnight + ","));
            s.startStage();
            dates.tick();
            // The next tick is still the same day, so the second stage counts as 1.
            assertEquals(1, s.getTodayStageCount());

            String record = prefs.getString("data");
            // A second DateManager on the same player loads the record and writes it back
            // unchanged.
            DateManager restarted = new DateManager(player);
            restarted.load();
            restarted.flushData();
            assertEquals(record, prefs.getString("data"));
            restarted.checkServerTime(midnight + 100);
            Field offline = DateManager.class.getDeclaredField("offlineSeconds");
            offline.setAccessible(true);
            // offlineSeconds is private, so it is read by reflection; 100 is midnight + 100 minus
            // the midnight stamp at the start of the record.
            assertEquals(100, offline.getInt(restarted));

            dates.retryRequest();
            // retryRequest sets the interval to 1.55 s, one prepareTimeRequest raises it to 2.0,
            // and twenty more bring it to 30.
            assertEquals(1.55f, dates.getRetryInterval(), 1e-5);
            dates.prepareTimeRequest();
            assertEquals(2.0f, dates.getRetryInterval(), 1e-5);
            for (int i = 0; i < 20; i++)
                dates.prepareTimeRequest();
            assertEquals(30f, dates.getRetryInterval(), 0);
        });
        // After a return with the time known, a failed answer is asked again at the next check.
        gdx.frames(2);
        gdx.run(() -> {
            // The ticker update and processPending run the pending check, so the time is asked for
            // again after this failed answer.
            player.onServerTime(0);
            player.ticker.update(46);
            player.ticker.processPending();
        });
        gdx.frames(2);
        // The new answer brings online time back in line with the device clock.
        assertEquals(System.currentTimeMillis() / 1000, player.onlineTime, 5);
    }
}
