/*
 * Holds the state of a block-placing game's rounds and stages in a persisted GameData object:
 * scores, the stage index and state, the undo history, red bubbles on the board, rotate counts,
 * and values pushed from the SDK config. loadGameData must run before anything else, because every
 * other method reads gameData and dataSaver. onEnter then builds the board, rebuilds roundHistory
 * from its saved string and starts a round unless one is already running. Each placed block goes
 * through recordStep, and scoring goes through addScore, which calls advanceStageIfComplete to
 * raise stageIndex and mark the stage done (stageState 2) until restartStageIfPending or
 * startStage begins the next one. doBackStep undoes the last step by replaying roundHistory onto
 * the board without it.
 */
package unnamed;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.ui.UiUtils;
import com.mivinex.master.AdPointId;
import com.mivinex.master.DataSaver;
import com.mivinex.master.GameContext;
import com.mivinex.master.GoldAmount;
import com.mivinex.master.PlayerEventType;
import com.mivinex.master.PlayerModule;
import com.mivinex.master.ResultCode;
import com.mivinex.sdk.SdkConfig;
import com.mivinex.sdk.TaskActionType;
import com.jsonmeta.GameData;
import com.jsonmeta.RedPacketMeta;
import com.jsonmeta.StageScoreMeta;

public class StageGame extends PlayerModule {

    // ---- 内部数据类 ----

    /** 回溯步骤返回数据 */
    public static class BackStepResult {
        /**
         * Ok when a step was undone; on Invalid the other fields keep their Java defaults.
         */
        public ResultCode code;
        public RoundStepRecord removedStep;
        /**
         * Encoded board after the replay that leaves out the removed step; it is also written to
         * roundCellsStr.
         */
        public String cellsStr;
        /**
         * True when the history held a multiple of three steps before the pop; doBackStep then
         * rebuilds the groups string around the removed block alone.
         */
        public boolean isGroupComplete;
        /**
         * Copied from the board after the replay.
         */
        public int groupSlot;
    }

    // ==================== 字段 ====================
    private GameData gameData;
    protected BlockBoard board;
    /**
     * In-memory list of placed steps. It is persisted only through gameData.roundHistoryPositions,
     * which encodeRoundHistory rewrites after each change and loadRoundHistory reads back.
     */
    private Array<RoundStepRecord> roundHistory = new Array<RoundStepRecord>(RoundStepRecord.class);
    /**
     * Set when roundScore passes bestScore and cleared only by resetRound, so it reports whether
     * this round set a record; it is not saved.
     */
    private boolean bestUpdated;
    private int abGroup = 1; // 1 使用 configA，否则使用 configB
    private boolean realMoneyEnabled = false; // 真钱开关
    /**
     * Amount from the SDK, scaled by 10000: getRealMoneyDisplay and findRedPacketRuleByMoney
     * divide it by 10000.
     */
    private long realMoneyValue;
    private boolean sdkFlag = false;

    /**
     * Null until the first onSdkConfigUpdate; the red packet rule lookups return null and
     * checkAndUpdateRotateAB returns early while it is null.
     */
    private SdkConfig abConfig; // 缓存SDK配置

    // ==================== 引用外部模块 ====================
    private GameContext context;
    private DataSaver dataSaver;

    // ==================== 加载 ====================
    @Override
    public void loadGameData() {
        // Must run before onEnter and before any other method, since all of them read gameData or
        // dataSaver.
        this.dataSaver = SaveRegistry.dataSaver;
        this.gameData = (GameData) dataSaver.getData();
    }

    // ==================== 生命周期 ====================
    @Override
    public void onEnter() {
        gameData.enterCount++;

        this.context = Game.context;
        // 初始化stageIndex
        if (gameData.stageIndex == 0) {
            // A stageIndex of 0 is read as unset, so stages are numbered from 1 and
            // getStageProgress can look up stage index minus 1 as the start.
            gameData.stageIndex = 1;
        }
        // 初始化 BlockBoard
        this.board = new BlockBoard(meta);

        // 刷新奖励管理器
        Game.context.rewardBridge.refresh();

        // 恢复roundHistory
        loadRoundHistory(gameData.roundHistoryPositions);

        // 检查round状态
        if (gameData.roundState != 1) {
            // A round is started only when none is running (roundState 1). Otherwise the saved
            // cells, groups and history carry on.
            startNewRound();
        }

        dataSaver.save(true);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Waits 0.2 seconds before checking the flags for the foreground reward.
        Game.timer.schedule(0.2f,()->{
            showRewardOnForeground();
        });
        
    }
    
    /**
     * Shows the reward page only when the click flag is set and the reward flag is not. It passes
     * the stored enterType and 4900 (4500 + 400).
     */
    private void showRewardOnForeground() {
        UiUtils.logDebug("onEnterForeground");
        // 回到前台时，显示奖励页面
        boolean clickedGp = Game.stageGame.isClickGp();
        if (clickedGp) {
            boolean showingReward = Game.stageGame.isGpReward();
            if (!showingReward) {
                UiUtils.logDebug("onEnterForeground-显示奖励页面");
                Game.context.rewardBridge.showReward(getEnterType(), 4500 + 400);
            }
        }
    }

    public void setGpReward(boolean gpReward) {
        // Saves only when the value changes; setClickGp and setEnterType follow the same pattern.
        if (gameData.isGpReward != gpReward) {
            gameData.isGpReward = gpReward;
            dataSaver.save(true);
        }
    }

    public void setClickGp(boolean clickGp) {
        if (gameData.isClickGp != clickGp) {
            gameData.isClickGp = clickGp;
            dataSaver.save(true);
        }
    }

    public boolean isGpReward() {
        return gameData.isGpReward;
    }

    public int getEnterType() {
        return gameData.enterType;
    }

    public void setEnterType(int enterType) {
        if (gameData.enterType != enterType) {
            gameData.enterType = enterType;
            dataSaver.save(true);
        }
    }

    public boolean isClickGp() {
        return gameData.isClickGp;
    }

    /**
     * 恢复 roundHistory（从存储字符串中恢复，不保存）
     */
    public void loadRoundHistory(String str) {
        // Parses the format that encodeRoundHistory writes: records joined by "|", each being
        // "blockStr,x,y,variant,slot". For example, "A,1,2,0,1|B,3,4,1,0" gives two records.
        // Clearing first keeps repeated calls from appending; a malformed record throws from
        // parseInt or from the array index.
        roundHistory.clear();
        if (str == null || str.isEmpty()) {
            return;
        }
        String[] stepStrs = str.split("\\|");
        if (stepStrs.length == 1 && stepStrs[0].isEmpty()) {
            return;
        }

        for (int i = 0; i < stepStrs.length; i++) {
            String[] parts = stepStrs[i].split(",");
            RoundStepRecord step = new RoundStepRecord(parts[0], Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
            roundHistory.add(step);
        }
    }

    /**
     * Order matters here: the state is set, the round is cleared, the stage is started, and then
     * leftRefreshBlockGroup is zeroed. So a new round starts with no refreshes, even though
     * startStage alone grants one.
     */
    public void startNewRound() {
        // 记录总游戏次数
        gameData.totalGameCount++;
        // 设置state
        setRoundState(1);
        // 清空round
        resetRound();
        // 开始stage
        startStage();
        // 清空
        gameData.leftRefreshBlockGroup = 0;
        dataSaver.save(true);
    }

    /**
     * 重置round
     */
    private void resetRound() {
        // 重置round的数据
        gameData.roundFullLineCount = 0;
        gameData.roundScore = 0;
        // These setters compare against the stored value before writing, so
        // gameData.roundBlockGroupsStr and roundCellsStr must not be null.
        setRoundBlockGroupsStr("");
        setRoundCellsStr("");
        setRoundStep(0);
        setRoundBackStep(0);
        roundHistory.clear();
        gameData.roundHistoryPositions = "";
        // Only this reset clears the record flag, so a best score set earlier in the round stays
        // reported until the next round.
        bestUpdated = false;
        gameData.roundTime = 0;
        dataSaver.save(true);
    }

    public void startStage() {
        // Clears the stage score, full-line count, red bubble count and bubble list before the new
        // stage's values are set.
        resetStageState();
        gameData.stageState = 1;
        gameData.stageStep = 0;
        gameData.todayStageCount++;
        // Inclusive range 1..10000, compared in allowAddRedBubble against bubbleChance times
        // 10000.
        gameData.stageRandomKey = MathUtils.random(1, 10000);
        // Inclusive range 2..4: the fewest placements in this stage before a red bubble may be
        // added.
        gameData.stageShowBubbleStep = MathUtils.random(2, 4);

        gameData.leftRefreshBlockGroup = 1;

        // Undo is allowed once per stage, because every new stage resets this counter.
        setRoundBackStep(0);

        dataSaver.save(true);

        Game.context.recordTaskAction(TaskActionType.StartStage);
    }

    public void addFreeRotateCount(int n) {
        // Clamped at zero: a count of 1 plus -3 gives 0, not -2.
        gameData.todayFreeRotateCount = Math.max(gameData.todayFreeRotateCount + n, 0);
        dataSaver.save(true);
    }

    public void addCostRotateCount() {
        gameData.todayCostRotateCount++;
        dataSaver.save(true);
    }

    @Override
    public void onTick() {
        // Round time advances only while a round is running and only marks the data dirty; the
        // game time advances on every tick.
        if (gameData.roundState == 1) {
            gameData.roundTime++;
            dataSaver.markDirty();
        }
        gameData.gameTime++;
        Game.context.rewardBridge.refresh();
        Game.context.rewardBridge.onGameTime(gameData.gameTime);
    }

    public int getGameTime() {
        return gameData.gameTime;
    }

    public void setRoundState(int state) {
        if (gameData.roundState != state) {
            gameData.roundState = state;
            dataSaver.markDirty();
        }
    }

    /**
     * 添加分数
     * @param n 消除分数
     * @param fullLineCount 全幅消除行数
     */
    public void addScore(long n, int fullLineCount) {
        // Zero or negative scores are ignored completely, including their fullLineCount.
        if (n > 0) {
            gameData.totalScore += n;
            gameData.stageScore += n;
            // 记录消层总数
            gameData.totalFullLineCount += fullLineCount;
            gameData.roundFullLineCount += fullLineCount;
            // 阶段消层数
            gameData.stageFullLineCount += fullLineCount;

            gameData.roundScore += n;
            // Every gain that pushes roundScore past bestScore raises the best at once, so the
            // best tracks the running round rather than only finished ones.
            if (gameData.roundScore > gameData.bestScore) {
                gameData.bestScore = gameData.roundScore;
                bestUpdated = true;
            }
            // 推进关卡
            ResultCode result = advanceStageIfComplete();

            // The last argument tells listeners whether this gain completed the stage.
            Game.fireEvent(PlayerEventType.ScoreUpdate, n, fullLineCount, result.isOk());
            dataSaver.save(true);
        }
    }

    // ==================== 回合存档自动保存 ====================

    public void setRoundStep(int step) {
        if (gameData.roundStep != step) {
            gameData.roundStep = step;
            dataSaver.save(true);
        }
    }

    public void setRoundCellsStr(String cellsStr) {
        if (gameData.roundCellsStr.equals(cellsStr) == false) {
            gameData.roundCellsStr = cellsStr;
            dataSaver.save(true);
        }
    }

    public void setRoundBlockGroupsStr(String blockGroupsStr) {
        if (gameData.roundBlockGroupsStr.equals(blockGroupsStr) == false) {
            gameData.roundBlockGroupsStr = blockGroupsStr;
            dataSaver.save(true);
        }
    }

    /**
     * Unlike the other round setters, this one only marks the data dirty and does not save at
     * once.
     */
    public void setRoundBackStep(int step) {
        if (gameData.roundBackStep != step) {
            gameData.roundBackStep = step;
            dataSaver.markDirty();
        }
    }

    // ==================== Cell 序列化 ====================

    /**
     * 将 cells 数组序列化为 cellsStr 字符串
     */
    public static String encodeCells(BoardCell[][] cells) {
        // Cells are written in row order as "row,col,colour" from the block's grid position,
        // joined by "|". An empty board gives "".
        String str = "";
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                BlockItem block = cells[r][c].item;
                if (block != null) {
                    if (!str.isEmpty()) {
                        str += "|";
                    }
                    str += block.getRow() + "," + block.getCol() + "," + block.getColorId();
                }
            }
        }
        return str;
    }

    public void saveCells(BoardCell[][] cells) {
        setRoundCellsStr(encodeCells(cells));
    }

    // ==================== 每落子一回调 ====================

    /**
     * 记录一步落子，保存完整状态，供回溯使用
     * @param cells 当前棋盘（落子后）
     * @param blockGroupsStr 当前方块组信息
     * @param block 落子的方块
     */
    public void recordStep(BoardCell[][] cells, String blockGroupsStr, BlockPiece block) {
        // Each placement stores the whole board and the group string, so both can be restored from
        // the save without replaying history.
        setRoundCellsStr(encodeCells(cells));
        setRoundBlockGroupsStr(blockGroupsStr);
        // roundStep counts placements across the round; stageStep counts them within the stage and
        // is what allowAddRedBubble checks.
        setRoundStep(gameData.roundStep + 1);
        gameData.stageStep++;

        // ★ 记录完整步骤
        roundHistory.add(new RoundStepRecord(block.getGroupId(), block.row, block.col, block.getColorId(), block.getSlot()));

        // ★ 第4关且关卡已完成时，不保留这一步
        // 注意：必须在 encodeRoundHistory() 之前，否则存档会比内存多一条
        if (gameData.stageIndex == 4 && gameData.stageState == 2 && roundHistory.size >= 1) {
            roundHistory.pop();
        }

        // Rewritten after the conditional pop so the saved string matches the in-memory list.
        gameData.roundHistoryPositions = encodeRoundHistory();


        // 检查bubble状态，没有落子的bubble取消
        if (gameData.bubbleList != null) {
            // Walks backwards so that removeIndex does not shift unvisited entries. Removing index
            // 3 of 5 leaves indexes 0..2 still to check unchanged.
            for (int i = gameData.bubbleList.size - 1; i >= 0; i--) {
                GameData.BubbleEntry bubble = gameData.bubbleList.get(i);

                // 检查该 bubble 是否还有方块
                if (cells[bubble.xIndex][bubble.yIndex].item == null) {
                    // 没有方块，移除这条 bubble
                    gameData.bubbleList.removeIndex(i);
                }
            }
        }

        dataSaver.save(true);
    }

    /**
     * Inverse of loadRoundHistory. It reads the backing items array directly, stopping at size.
     */
    public String encodeRoundHistory() {
        String result = "";
        for(int i= 0; i< roundHistory.size;i++) {
            RoundStepRecord item = roundHistory.items[i];
            if (i > 0) {
                result += "|";
            }
            result += item.blockStr + "," + item.xIndex + "," + item.yIndex
                    + "," + item.variant + "," + item.groupSlot;
        }
        return result;
    }

    // ==================== 引导步骤 ====================

    public int getGuideStep() {
        return gameData.guideStep;
    }

    /**
     * A changed guide step empties the in-memory history, so doBackStep has nothing to replay
     * until new steps are recorded; roundHistoryPositions is left as it was.
     */
    public void setGuideStep(int step) {
        if (gameData.guideStep != step) {
            gameData.guideStep = step;
            roundHistory.clear();
            dataSaver.save(true);
        }
    }

    // ==================== 方块组恢复 ====================

    /**
     * 恢复 roundBlockGroupsStr
     */
    public void saveBlockGroups(String str) {
        setRoundBlockGroupsStr(str);
    }

    // ==================== 回合分数 ====================

    public long getRoundScore() {
        return gameData.roundScore;
    }

    // ==================== stage分数 ====================

    public int getStageScore() {
        return gameData.stageScore;
    }

    public long getBestScore() {
        return gameData.bestScore;
    }

    public boolean isBestUpdated() {
        return bestUpdated;
    }

    /**
     * 继续游戏（从存档恢复）
     */
    public void continueGame() {
        if (gameData.roundState != 1) {
            startNewRound();
        }
        // Rounds resume from the save, but a stage already completed (state 2) is replaced by a
        // fresh one.
        restartStageIfPending();
    }

    public void restartStageIfPending() {
        if (gameData.stageState == 2) {
            resetStageState();
            startStage();
        }
    }

    public boolean isRoundCellsEmpty() {
        return gameData.roundCellsStr.length() == 0;
    }

    public String getRoundCellsStr() {
        return gameData.roundCellsStr;
    }

    public boolean isRoundBlockGroupsEmpty() {
        return gameData.roundBlockGroupsStr.length() == 0;
    }

    public String getRoundBlockGroupsStr() {
        return gameData.roundBlockGroupsStr;
    }

    // ==================== 关卡 ====================

    public long getTotalScore() {
        return gameData.totalScore;
    }

    public long getStageTargetScore(int stageIndex) {
        // An index below 1 gives 0, which is the start of stage 1 in getStageProgress.
        if (stageIndex < 1) return 0;
        
        // 如果在配置表内，直接返回
        if (stageIndex <= meta.m_stageScoreMeta.scoreList.length) {
            // The list is indexed from stage 1, so stage 3 reads scoreList[2].
            return meta.m_stageScoreMeta.scoreList[stageIndex - 1];
        }
        
        // 超过配置表，按二次函数计算，取整到10
        // scoreFactor 为二次函数 f(x) = ax^2 + bx - c 的系数
        // y = ax^2 + bx - c
        StageScoreMeta.ScoreFactor factor = meta.m_stageScoreMeta.scoreFactor;
        // The whole sum is cast to long, then truncated to a multiple of 10. With a=2, b=3, c=5
        // and stage 20: 800 + 60 - 5 = 855, which gives 850.
        return (long)(factor.a * stageIndex * stageIndex + factor.b * stageIndex - factor.c) / 10 * 10;
    }

    public long getCurrentStageTargetScore() {
        return getStageTargetScore(gameData.stageIndex);
    }

    public int getStageIndex() {
        return gameData.stageIndex;
    }

    public int getCurrentStage() {
        return getStageIndex();
    }

    /**
     * @return 错误码 OK=达标, 否则返回具体失败原因
     */
    public ResultCode checkStageComplete() {
        // The target is compared with the cumulative totalScore, not stageScore. The checks run in
        // order: score, at least one full line this stage, then stage started, and the first
        // failure is returned.
        long targetScore = getCurrentStageTargetScore();

        // 分数达标检查
        if (gameData.totalScore < targetScore) {
            return ResultCode.NotFinishTargetScore;
        }

        // 本阶段是否消过至少1行
        if (gameData.stageFullLineCount <= 0) {
            return ResultCode.NotFinishStageFullLine;
        }

        if (gameData.stageState != 1) {
            return ResultCode.StageNotStart;
        }

        return ResultCode.Ok;
    }

    /**
     * Bubble positions are cleared in place; a null list is left null.
     */
    private void resetStageState() {
        gameData.stageFullLineCount = 0;
        gameData.stageScore = 0;
        gameData.stageRedBubbleCount = 0;
        if (gameData.bubbleList != null) {
            gameData.bubbleList.clear();
        }
    }

    public boolean isStageFinished() {
        return gameData.stageState == 2;
    }

    /**
     * 检查通关并更新 stageIndex
     * @return 错误码
     */
    private ResultCode advanceStageIfComplete() {
        ResultCode check = checkStageComplete();
        if (check.isOk()) {

            // On stage 1 the gift interval is loaded from the money rule before the decrement. A
            // stageInterval of 3 becomes 2 after stage 1 is cleared.
            if (gameData.stageIndex == 1) {
                RedPacketMeta.RuleConfig rule = findRedPacketRuleByMoney();
                if (rule != null) {
                    gameData.giftStageInterval = rule.stageInterval;
                }
            }

            gameData.giftStageInterval--;
            gameData.stageIndex++;

            Game.fireEvent(PlayerEventType.AddStageIndex);

            // With state 2, checkStageComplete returns StageNotStart, so later scores cannot
            // advance again until startStage sets state 1.
            gameData.stageState = 2;
            dataSaver.save(true);
        }
        return check;
    }

    public float getStageProgress() {
        long startScore = getStageTargetScore(gameData.stageIndex - 1);
        long nextScore = getCurrentStageTargetScore();
        // Progress runs from the previous target to the current one. With targets 100 and 250 and
        // totalScore 175, it is (175 - 100) / 150 = 0.5.
        float progress = (float)(gameData.totalScore - startScore) / (nextScore - startScore);
        if (progress < 0) progress = 0;
        // 超过1时返回0
        if (progress > 1) progress = 0;
        return progress;
    }

    // ==================== 引导新手 ====================

    /**
     * 是否需要显示引导方块的提示气泡
     */
    public boolean isGuideBubbleUnshown() {
        return gameData.guideBubble == 0;
    }

    public void markGuideBubbleShown() {
        if (gameData.guideBubble == 0) {
            gameData.guideBubble = 1;
            dataSaver.save(true);
        }
    }

    // region 过关红包
    /**
     * 是否可以添加红包气泡节点
     * <p>真钱开关关闭时不添加。
     */
    public boolean allowAddRedBubble() {
        // The checks run in order and the first that fails returns false: money switch, one bubble
        // per stage, stage running, guide past step 1, a rule found, enough steps, then the random
        // roll.
        if (realMoneyEnabled == false) {
            return false;
        }

        // 1. 如果本关已经添加过红包气泡，不再添加
        if (gameData.stageRedBubbleCount > 0) {
            return false;
        }
        // 2. 关卡还未开始
        if (gameData.stageState != 1) {
            if (UiUtils.loggingEnabled) {
                UiUtils.logDebug("allowAddRedBubbleNode",
                        "stageState != STAGE_START");
            }
            return false;
        }
        // 3. 关卡引导还未完成，不再添加
        if (gameData.guideStep <= 1) {
            if (UiUtils.loggingEnabled) {
                UiUtils.logDebug("allowAddRedBubbleNode",
                        "guideStep <= 1");
            }
            return false;
        }
        // 4. 获取红包规则
        RedPacketMeta.RuleConfig rule = findRedPacketRuleByMoney();
        if (rule == null) {
            if (UiUtils.loggingEnabled) {
                UiUtils.logDebug("allowAddRedBubbleNode",
                        "rule == null");
            }
            return false;
        }
        if (UiUtils.loggingEnabled) {
            UiUtils.logDebug("allowAddRedBubbleNode", "bubble show rule index:" + rule.index + ", chance" + rule.bubbleChance);
        }
        // 5. 达到显示步数才生效
        if (gameData.stageStep < gameData.stageShowBubbleStep) {
            // 还没到步数，不再添加
            if (UiUtils.loggingEnabled) {
                UiUtils.logDebug("allowAddRedBubbleNode",
                        "stageStep:" + gameData.stageStep + " < " + gameData.stageShowBubbleStep);
            }
            return false;
        }
        // 6. 随机
        if ((int) (rule.bubbleChance * 10000) < gameData.stageRandomKey) {
            if (UiUtils.loggingEnabled) {
                UiUtils.logDebug("allowAddRedBubbleNode",
                        "not in random, must:" + (int) (rule.bubbleChance * 10000) + " < " + gameData.stageRandomKey);
            }
            // 随机数不满足，不再添加
            return false;
        }
        return true;
    }

    /**
     * Linear scan; a null list means no bubbles.
     */
    public boolean hasBubbleAt(int xIndex, int yIndex) {
        if (gameData.bubbleList == null) {
            return false;
        }
        for (int i = 0; i < gameData.bubbleList.size; i++) {
            GameData.BubbleEntry bubble = gameData.bubbleList.get(i);
            if (bubble.xIndex == xIndex && bubble.yIndex == yIndex) {
                return true;
            }
        }
        return false;
    }

    public Array<GameData.BubbleEntry> getBubbleList() {
        return gameData.bubbleList;
    }

    /**
     * The list is created on first use. The count rises by one for each call, and
     * allowAddRedBubble uses it to limit bubbles to one per stage; duplicate positions are not
     * checked here.
     */
    public void addRedBubble(int xIndex, int yIndex) {
        if (gameData.bubbleList == null) {
            gameData.bubbleList = new Array<GameData.BubbleEntry>(GameData.BubbleEntry.class);
        }
        GameData.BubbleEntry bubble = new GameData.BubbleEntry();
        bubble.xIndex = xIndex;
        bubble.yIndex = yIndex;
        gameData.bubbleList.add(bubble);

        gameData.stageRedBubbleCount++;

        dataSaver.save(true);
        context.recordTaskAction(TaskActionType.AddRedBubble);
    }

    /**
     * Removes only the first entry at that position and saves only when one is found.
     */
    public void removeRedBubble(int xIndex, int yIndex) {
        if (gameData.bubbleList != null) {
            for (int i = 0; i < gameData.bubbleList.size; i++) {
                GameData.BubbleEntry bubble = gameData.bubbleList.get(i);
                // 检查是否是目标位置
                if (bubble.xIndex == xIndex && bubble.yIndex == yIndex) {
                    // 找到并移除
                    gameData.bubbleList.removeIndex(i);
                    dataSaver.save(true);
                    return;
                }
            }
        }
    }
    // endregion

    /**
     * 阶段死亡，可以复活
     */
    public void failStage() {
        // Repeated calls while the stage has failed (state 3) do nothing. The stage's gains are
        // taken back from the total: totalScore 500 and stageScore 120 give 380.
        if (gameData.stageState != 3) {
            gameData.roundState = 2;
            gameData.stageState = 3;
            
            // 阶段积分归零
            if (gameData.stageScore > 0) {
                long lostScore = gameData.stageScore;
                gameData.totalScore -= lostScore;
                gameData.stageScore = 0;
                Game.fireEvent(PlayerEventType.ScoreUpdate, -lostScore, "failed_stage");
            }
            
            dataSaver.save(true);
        }
    }

    /**
     * 阶段复活
     * @param score 应该的积分
     */
    public void reliveStage(int score) {
        // Runs only when the stage is not running. The given score replaces stageScore but is
        // added to totalScore.
        if (gameData.stageState != 1) {
            gameData.roundState = 1;
            gameData.stageState = 1;
            
            // 复活加积分
            if (score > 0) {
                gameData.totalScore += score;
                gameData.stageScore = score;
                Game.fireEvent(PlayerEventType.ScoreUpdate, (long) score, "relive_stage");
            }
            
            dataSaver.save(true);
        }
    }

    // ==================== 道具系统 ====================

    public boolean hasRefreshBlockGroup() {
        return gameData.leftRefreshBlockGroup > 0;
    }

    public void consumeRefreshBlockGroup() {
        if (hasRefreshBlockGroup()) {
            gameData.leftRefreshBlockGroup--;
            dataSaver.save(true);
        }
    }

    // ==================== 货币 ====================

    public long getRealMoneyValue() {
        return realMoneyValue;
    }

    public String getRealMoneyText() {
        return NumberFormatter.formatMoney(realMoneyValue);
    }

    /**
     * 格式化:0.000
     */
    public String getRealMoneyDisplay() {
        // The stored value is divided by 10000 and formatted with three decimals.
        return UiUtils.formatFloat("0.000", realMoneyValue / 10000f);
    }

    public boolean isRealMoneyEnabled() {
        return realMoneyEnabled;
    }

    public GoldAmount getGold() {
        return gameData.gold;
    }

    /** The player's gold becomes the total the SDK answers. */
    public void setGold(long total) {
        // Replaces the gold object with a new one holding the total, rather than adding to it.
        gameData.gold = new GoldAmount(total);
        dataSaver.save(true);
    }

    public String getGoldText() {
        return NumberFormatter.formatGold(gameData.gold.toLong());
    }

    // ==================== 回溯系统 ====================

    /**
     * 检查是否可以回溯
     */
    public ResultCode checkBackStep() {
        // The checks run in order: empty history, stages 1..3, failed stage, then the one-undo
        // limit counted by roundBackStep.
        if (roundHistory.size <= 0) {
            return ResultCode.BlockHistoryEmpty;
        }

        if (gameData.stageIndex <= 3) {
            return ResultCode.Invalid;
        }
        
        // 关卡失败时不可回溯
        if (gameData.stageState == 3) {
            return ResultCode.Invalid;
        }

        if (gameData.roundBackStep >= 1) {
            return ResultCode.RoundBackStepLimit;
        }

        return ResultCode.Ok;
    }

    /**
     * 获取剩余可回溯次数
     */
    public int getBackStepLimitLeft() {
        // Gives 1 before the undo is used and 0 after it.
        return 1 - gameData.roundBackStep;
    }

    /**
     * 执行回溯（移除上一步）
     */
    public BackStepResult doBackStep() {
        // Checks only for an empty history; the stage and limit rules live in checkBackStep, which
        // this method does not call.
        BackStepResult r = new BackStepResult();
        if (roundHistory.size <= 0) {
            r.code = ResultCode.Invalid;
            return r;
        }
        r.code = ResultCode.Ok;

        // 记录回溯次数
        gameData.roundBackStep++;

        // 重建棋盘，重放历史（除了最后一步）
        board.clear();
        // The board is rebuilt by replaying every step except the last, rather than by removing
        // one block, so cleared lines are rebuilt correctly.
        for (int i = 0; i < roundHistory.size - 1; i++) {
            RoundStepRecord step = roundHistory.items[i];
            board.place(step.blockStr, step.xIndex, step.yIndex, step.variant);
        }

        r.groupSlot = board.groupSlot;
        r.cellsStr = board.toCellsStr();
        if (UiUtils.loggingEnabled) {
            UiUtils.logDebug("backStep", r.cellsStr);
        }


        // 是否是方块组的第一个方块，如果不是第一个，就要从方块组里把 被移除的快加回去
        if (roundHistory.size % 3 == 0) {
            r.isGroupComplete = true;
        } else {
            r.isGroupComplete = false;
        }
        
        // The size was checked before this pop: 6 steps give a full group, 5 do not.
        RoundStepRecord rm = roundHistory.pop();
        r.removedStep = rm;

        // 修复BlockGroup
        String gStr = "";
        // The groups string always has three slots. Empty slots stay blank between separators, so
        // only slot 1 holding "B" gives "|B|".
        String[] groups = new String[3];

        // 把方块恢复组
        if (r.isGroupComplete) {
            groups[rm.groupSlot] = rm.blockStr;
        } else {
            // 创建群组，补全没有方块的部分
            if (gameData.roundBlockGroupsStr != null && gameData.roundBlockGroupsStr.length() > 0) {
                // The current groups are copied and the removed block is put back into its own
                // slot.
                String[] srcG = gameData.roundBlockGroupsStr.split("\\|");
                for (int i = 0; i < srcG.length; i++) {
                    groups[i] = srcG[i];
                }
            }
            groups[rm.groupSlot] = rm.blockStr;
        }
        for (int i = 0; i < groups.length; i++) {
            if (i > 0) {
                gStr += "|";
            }
            if (groups[i] != null) {
                gStr += groups[i];
            }
        }

        // 更新 roundHistoryPositions
        gameData.roundHistoryPositions = encodeRoundHistory();

        // 更新存档数据
        setRoundCellsStr(r.cellsStr);
        // Both setters save only if the string changed; the save after them persists the undo
        // counter and history string.
        setRoundBlockGroupsStr(gStr);

        dataSaver.save(true);

        return r;
    }

    // ==================== 广告奖励 ====================

    @Override
    public void onAdReward(AdPointId pid) {
        // Back step, rotate and relive rewards are handled here; any other ad point is ignored.
        if (pid == AdPointId.VideoBackStep) {
            BackStepResult result = doBackStep();
            if (result.code.isOk()) {
                Game.fireEvent(PlayerEventType.BackStepSuccessful, result);
            }
        } else if (pid == AdPointId.Video_Rotate) {
            addFreeRotateCount(2);
            Game.fireEvent(PlayerEventType.onRotateCountReward);
        } else if (pid == AdPointId.Video_ReLive) {
            Game.fireEvent(PlayerEventType.onReLiveReward);
        }
        
    }

    // ==================== SDK配置 ====================

    @Override
    public void onSdkConfigUpdate(SdkConfig data) {
        // The difference is passed to the wallet: going from 5000 to 7500 passes 2500, and a drop
        // passes a negative amount.
        if (this.realMoneyValue != data.realMoney) {
            long added = data.realMoney - this.realMoneyValue;
            this.realMoneyValue = data.realMoney;
            Game.wallet.onRealMoneyAdded(added);
        }
        
        // The switch event fires only when the value changes.
        if (this.realMoneyEnabled != data.realMoneyEnabled) {
            this.realMoneyEnabled = data.realMoneyEnabled;
            Game.fireEvent(PlayerEventType.RealMoneySwitchChange);
        }

        this.sdkFlag = data.sdkFlag;

        this.abGroup = data.abGroup;

        this.abConfig = data;
    }

    public boolean isSdkFlagSet() {
        return sdkFlag;
    }

    // ==================== 工具函数 ====================
    public RedPacketMeta.RuleConfig findRedPacketRuleByMoney() {
        if (abConfig == null) return null;
        
        // Money is scaled down by 10000 to compare with the rule thresholds.
        double money = abConfig.realMoney / 10000D;

        RedPacketMeta redPacketMeta = meta.m_redPacketMeta;
        RedPacketMeta.RuleConfig[] configs;
        // abGroup 1 selects configA, and any other value selects configB.
        if (abGroup == 1) {
            configs = redPacketMeta.configA;
        } else {
            configs = redPacketMeta.configB;
        }

        if (configs != null) {
            // 从后往前找，返回第一个匹配的
            for (int i = configs.length - 1; i >= 0; i--) {
                RedPacketMeta.RuleConfig config = configs[i];
                if (money >= config.money) {
                    return config;
                }
            }
        }
        
        return null;
    }

    public RedPacketMeta.RuleConfig findRedPacketRuleByGold() {
        if (abConfig == null) return null;
        
        // Reads the gold through the global stage game instead of this instance.
        long goldValue = Game.stageGame.getGold().toLong();
        
        RedPacketMeta redPacketMeta = meta.m_redPacketMeta;
        RedPacketMeta.RuleConfig[] configs;
        if (abGroup == 1) {
            configs = redPacketMeta.configA;
        } else {
            configs = redPacketMeta.configB;
        }
        
        if (configs != null) {
            // 从后往前找，返回第一个匹配的
            for (int i = configs.length - 1; i >= 0; i--) {
                RedPacketMeta.RuleConfig config = configs[i];
                if (goldValue >= config.gold) {
                    return config;
                }
            }
        }
        
        return null;
    }

    public boolean isGiftStageIntervalReached() {
        // Also true when the interval has gone below zero through repeated decrements.
        return gameData.giftStageInterval <= 0;
    }

    public void syncGiftStageInterval() {
        // Sets the interval to the current money rule's value; with no rule it is left unchanged
        // and not saved.
        RedPacketMeta.RuleConfig rule = findRedPacketRuleByMoney();
        if (rule != null) {
            if (gameData.giftStageInterval != rule.stageInterval) {
                gameData.giftStageInterval = rule.stageInterval;
            }
        }
    }

    /**
     * 根据关卡获取方块概率列表，超出配置时取最后一项
     */
    public int[] getBlockChanceList() {
        // Stage 1 uses entry 0; any stage beyond the list uses the last entry.
        int stageIndex = getStageIndex();
        int[] blockChance = null;
        {
            // 方块掉落配置
            StageScoreMeta stageScoreMeta = meta.m_stageScoreMeta;
            int[][] blockChanceList = stageScoreMeta.blockChanceList;
            int index = stageIndex - 1;
            if (index >= 0 && index < blockChanceList.length) {
                blockChance = blockChanceList[index];
            } else {
                blockChance = blockChanceList[blockChanceList.length - 1];
            }
        }
        return blockChance;
    }

    /**
     * 检查并更新旋转次数
     */
    public void checkAndUpdateRotateAB() {
        // Does nothing until an SDK config has arrived.
        if (abConfig == null) {
            if (UiUtils.loggingEnabled) {
                UiUtils.logDebug("checkAndUpdateRotateAB", "AB Data null");
            }
            return;
        }

        int freeRotateCount = abConfig.freeRotateCount;
        if (UiUtils.loggingEnabled) {
            UiUtils.logDebug("checkAndUpdateRotateAB", "AB = " + freeRotateCount 
                + " LocalCostRotateCount=" + gameData.todayCostRotateCount
                + " LocalFreeRotateCount=" + gameData.todayFreeRotateCount
            );
        }
        // 前提：本地是付费次数0 免费次数0
        if (gameData.todayCostRotateCount <= 0
            && gameData.todayFreeRotateCount <= 0) {
            // 如果免费次数小于AB值
            if (gameData.todayFreeRotateCount < freeRotateCount) {
                // 保存免费次数为AB值
                gameData.todayFreeRotateCount = freeRotateCount;
                dataSaver.save(true);

                if (UiUtils.loggingEnabled) {
                    UiUtils.logDebug("checkAndUpdateRotateAB", "LocalUpdate");
                }
            }
        }
    }

    @Override
    public void resetDailyCounters() {
        // Clears only the daily counters; stage, round and gold totals stay as they are.
        gameData.todayStageCount = 0;
        gameData.todayGold = new GoldAmount(0);
        gameData.todayFreeRotateCount = 0;
        gameData.todayCostRotateCount = 0;
        dataSaver.save(true);
    }

    public int getTodayStageCount() {
        return gameData.todayStageCount;
    }

    public int getEnterCount() {
        return gameData.enterCount;
    }

    public int getTodayFreeRotateCount() {
        return gameData.todayFreeRotateCount;
    }

    public int getTodayCostRotateCount() {
        return gameData.todayCostRotateCount;
    }

}
