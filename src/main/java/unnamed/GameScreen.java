/*
 * Runs the main screen of an 8x8 block-placement puzzle: placed cell sprites in cells, a tray of
 * up to three draggable BlockPiece objects in activeBlocks, score and progress labels, a placement
 * guide, a paid rotate mode and reward buttons. The constructor loads the layout; onEnter restores
 * board and tray from playerModel.stageGame and subscribes to player events for scoring, stage
 * finish, undo, revive and rotate rewards. placeBlock is the main path: it spawns sprites, refills
 * the tray, clears full lines, adds score and calls checkNoMoves, which sets boardState to -1 and
 * runs gameOver when nothing fits. onEnter must precede other calls, since they use the nodes it
 * finds.
 */
package unnamed;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.ui.BaseGame;
import com.ui.Button;
import com.ui.GameApp;
import com.ui.Label;
import com.ui.ParticleSystem;
import com.ui.Popup;
import com.ui.ProgressBar;
import com.ui.Scene;
import com.ui.Sprite;
import com.ui.UiUtils;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;
import com.fui.tween.TweenBuilder;
import com.mivinex.master.DebugDialog;
import com.mivinex.master.GameContext;
import com.mivinex.master.GameData2;
import com.mivinex.master.Player;
import com.mivinex.master.PlayerEventType;
import com.mivinex.master.PromptDialog;
import com.mivinex.master.ResultCode;
import com.mivinex.sdk.TaskActionType;
import com.jsonmeta.BlockGroupMeta;
import com.jsonmeta.GameData;
import com.jsonmeta.GuideStageMeta;

public class GameScreen extends Scene { 
	public Button scratchBtn;
	private BaseGame[] hintBoxes;
	public Button spinBtn;
	private StageListener stageListener;
	private Label targetScoreLabel;
	private Label stageIndexLabel;
	public Button rotateBtn;
	public BaseGame rotateArrows;
	final GameData2 gameMeta;
	private RealMoneyView realMoneyView;
	/**
	 * Board state indexed [row][col]; a cell is empty exactly when its item is null. spawnBlock
	 * fills an item, and clearFullLines, clearRange and clearBoardViews null it again.
	 */
	final BoardCell[][] cells = new BoardCell[8][8];
	/**
	 * Scratch grid for linkPieceView: it is overwritten with the board plus the dragged piece's
	 * ghost views so full lines can be previewed without touching cells.
	 */
	final BoardCell[][] tempGrid = new BoardCell[8][8];
	/**
	 * Maps each group id to a color key of the form "block_N", with N drawn from 1 to 7 in
	 * onEnter; loadGuideStage overwrites the entry for the guide's group.
	 */
	public final ObjectMap<String,String> groupColorMap = new ObjectMap();
	boolean inputLocked = false;
	/**
	 * Last total-score text shown; updateScoreText compares against it so the label is only reset
	 * and animated when the total actually changes.
	 */
	private String lastScoreText = "";
	private ProgressBar stageProgress;
	private Label scoreText;
	BaseGame rootNode;
	private Vector2 guideEndPos;
	private Vector2 guideStartPos;
	/**
	 * guideX and guideY hold the one target cell allowed while guideActive is true; canPlaceBlock
	 * compares them with the piece's row and col.
	 */
	private int guideX;
	private int guideY;
	/**
	 * While true, canPlaceBlock accepts only the guide target and fillBlocks does nothing, so the
	 * guide's preset tray is never refilled mid-step.
	 */
	private boolean guideActive = false;
	/**
	 * Tray pieces in creation order; each piece keeps its own slot (0 to 2), which is what
	 * encodeBlockGroups and the undo path key on, not the array index.
	 */
	private Array<BlockPiece> activeBlocks = new Array(BlockPiece.class);
	private BaseGame guideLayer;
	private BaseGame phantomLayer;
	private BaseGame blockGroupLayer;
	private BaseGame cellLayer;
	private BaseGame lineScoreLayer;
	private BaseGame effectLayer;
	private BaseGame gridLayer;
	private BaseGame fingerNode;
 	private PromptDialog tipView;
	private Array<RedBubble> bubbleNodes = new Array(RedBubble.class);
	GameContext gameManager;
	Player playerModel;
	private BaseGame guideHighlight;
	private GameApp.KeyUpListener keyUpListener;
	/**
	 * rotateOn drives per-frame spinning in onUpdate and is passed to each new piece via
	 * setRotateMode; rotateAngle is the current spin in degrees.
	 */
	private boolean rotateOn;
	private int rotateAngle = 0;
	/**
	 * Builds all 64 cells of both grids up front so later code can read cells[r][c].item without
	 * null checks, starts the player model, then loads the screen layout that onEnter's findNode
	 * calls depend on.
	 */
	public GameScreen() {
		gameManager = (GameContext)app;
		gameMeta = gameManager.gameMeta;
		playerModel = ((GameContext)app).playerModel;
		for(int i =0; i < cells.length;i++) {
			for(int j = 0;j < cells[i].length;j++) {
				cells[i][j] = new BoardCell(i,j);
				tempGrid[i][j] = new BoardCell(i,j);
			}
		}
		playerModel.start();
		
		loadUi("main/界面组件/主界面");
	}
	/**
	 * Caches named layout nodes; must run after loadUi has built the layout. rootNode is added
	 * with z-order 10000 so anything attached to it draws above the scene's other children.
	 */
	void initNodes() {
		guideLayer = findNode("guideLayer");
		cellLayer = findNode("cellLayer");
		lineScoreLayer = findNode("lineScoreLayer");
		effectLayer = findNode("effectLayer");
		fingerNode = findNode("fingerNode");
		gridLayer = findNode("gridLayer");
		phantomLayer = findNode("phantomLayer");
		blockGroupLayer = findNode("blockGroupLayer");
		stageProgress = (ProgressBar)findNode("stageProgress");
		stageIndexLabel = (Label)findNode("stageIndex","title");
		targetScoreLabel = (Label)findNode("topNode","targetScore","title");
		scoreText = (Label)findNode("scoreText");
		realMoneyView = new RealMoneyView(this,findNode("topNode","realMoney"));
		rootNode = new BaseGame();
		rootNode.setZOrder(10000);
		addChild(rootNode);
	}
	@Override
	protected void onEnter() {
	 	super.onEnter();
		initLayers();
		 
		//生成每个组的颜色，之后所有的方块都是按照颜色名字来生成的
		for(String gid:gameMeta.m_groupIdList) {
			groupColorMap.put(gid,"block_"+MathUtils.random(1,7));
		}
		initNodes();
	  
		// Buttons are looked up here, before restore and red-dot updates below, because
		// refreshRedDotVisibility and updateRedDots write to scratchBtn and spinBtn.
		initScratchSpin();
	 
		gameManager.recordTaskAction(TaskActionType.EnterMainScene);
		gameManager.prefs.load();
		gameManager.gameSystem.start();
		
		// Stage preparation runs before any restore so the saved round strings read next reflect
		// the continued game.
		final StageGame stage = playerModel.stageGame;
		stage.checkAndUpdateRotateAB();
		stage.continueGame();
 		
		// Cells are restored before the tray so that checkNoMoves, run right after the tray comes
		// back, tests the pieces against the occupied board; 0 means no lines were just cleared.
		if(!stage.isRoundCellsEmpty())restoreCells(stage.getRoundCellsStr());
		if(!stage.isRoundBlockGroupsEmpty()) {
			restoreBoardState(stage.getRoundBlockGroupsStr());
			checkNoMoves(0);
		}
		if(stage.isRealMoneyEnabled() && stage.getBubbleList()!=null && stage.getBubbleList().size>0){
			addBubbles(stage.getBubbleList());
		}
 		// advanceIfReady may replace the tray with a fresh one; fillBlocks(0) then acts only if
 		// the tray is still empty, spawning three pieces with no placeability filter.
 		advanceIfReady();
		fillBlocks(0);
		refreshHintBoxes();

		refreshScoreLabels(false);
		updateStageProgress(false,false);
		updateScoreText(false);
		refreshView();
		loadGuideStage();
		updateRedDots();
		// Every key-up is forwarded to handleKeyCode; the listener is kept so onDestroy can
		// unregister it.
		keyUpListener = gameManager.addKeyUpListener(new GameApp.KeyUpListener() {
			@Override
			public boolean onKeyUp(int key) {
				handleKeyCode(key);
				return false;
			}
		});
		// Listeners are registered with this as owner, which is what lets onDestroy drop them all
		// with removeListeners(this).
		registerEvents();
		
		initRotateButton();
		initSettingButton();
		initTestButton();
	}
 
	private void initRotateButton() {
		rotateBtn=(Button)findNode("rotateBtn");
		rotateArrows = rotateBtn.findNode("center_arrows");
		rotateBtn.setClickListener(new Button.ClickListener() {
			@Override
			public void onClick(Button btn) {
				onRotateClick(btn);
			}
		});
		refreshRotateUi();
	}
	
	/**
	 * Ignored once boardState is -1 (game over). Without free rotates it opens the locked dialog
	 * instead of toggling.
	 */
	private void onRotateClick(Button btn) {
		if(boardState==-1)
			return;
		if (!hasFreeRotate()) {
			openDialog(RotateLockedDialog.class);
			return;
		}
		// Turning the mode off resets the angle to 0 and pushes it through updateRotation, so
		// arrows and pieces stop straight rather than at the last spun angle.
		rotateOn = !rotateOn;
		rotateAngle = rotateOn ? rotateAngle : 0;
		updateRotation(rotateAngle);
		gameManager.recordTaskAction(rotateOn ? TaskActionType.RotateEnter : TaskActionType.RotateQuit,1);
		this.setRotateOn(rotateOn);
		// Leaving rotate mode removes the rotation fallback that checkNoMoves uses via
		// canReplaceBlock, so once the guide is done (step 3 or more) the board is re-tested for a
		// dead end.
		if (!this.rotateOn ) {
			if(this.playerModel.stageGame.getGuideStep() >=3) {
				checkNoMoves(0);
			}
		}
		refreshRotateUi();
	}
	
	private void initTestButton() {
		final Button btn=(Button)findNode("testBtn");
		btn.setVisible(false);
		// The button is hidden unless the "testmode" preference is true; its click listener is
		// attached either way.
		if(gameManager.prefs.getBool("testmode",false)) {
			btn.setVisible(true);
		} 
		btn.setClickListener(new Button.ClickListener() {
			@Override
			public void onClick(Button btn) {
				onTestClick(btn);
 			}
		});
	}
	
	private void onTestClick(Button btn) {
		openDialog(DebugDialog.class);
	}
	
	private void initScratchSpin() {
		scratchBtn = (Button)findNode("scratchBtn");
		spinBtn = (Button)findNode("spinBtn");
		
		scratchBtn.setClickListener(new Button.ClickListener() {
			@Override
			public void onClick(Button btn) {
				onScratchClick(btn);
			}
		});
		spinBtn.setClickListener(new Button.ClickListener() {
			@Override
			public void onClick(Button btn) {
				onSpinClick(btn);
			}
		});
		refreshRedDotVisibility();
	}

	private void onScratchClick(Button btn) {
		// Rule id 1 belongs to the scratch button here and id 2 to spin below. A positive count
		// blocks entry, e.g. 3 shows "Open after 3 levels.".
		int stageRemaining = RedDotRules.levelsToUnlock(1,playerModel.stageGame.getCurrentStage());
		if (stageRemaining > 0) {
			showTip("Open after " + stageRemaining + " levels.");
		}else{
			// Records whether the red dot was showing at click time (1 or 0), read from the same
			// "showRedot" state that updateRedDots writes; the game system is stopped before the
			// dialog opens.
			int showRedot = "yes".equals(scratchBtn.stateComp.getState("showRedot"))?1:0;
  			gameManager.redDots.clickStats.recordScratchClick(showRedot);
			gameManager.gameSystem.stop();
  			this.openDialog(ScratchDialog.class);
		}
 	}
	private void onSpinClick(Button btn) {
		int stageRemaining = RedDotRules.levelsToUnlock(2,playerModel.stageGame.getCurrentStage());
		if (stageRemaining > 0) {
			showTip("Open after " + stageRemaining + " levels.");
		}else{
			int showRedot = "yes".equals(spinBtn.stateComp.getState("showRedot"))?1:0;
 			gameManager.redDots.clickStats.recordSpinClick(showRedot);
			gameManager.gameSystem.stop();
  			this.openDialog(SpinDialog.class);
		}
 	}

	private void initSettingButton() {
		final Button btn=(Button)findNode("m_btnSetting");
		btn.setClickListener(new Button.ClickListener() {
			@Override
			public void onClick(Button btn) {
				onSettingClick(btn);
			}
		});
	}
	private void onSettingClick(Button btn) {
  		this.openDialog(SettingDialog.class);
	}

	private void registerEvents() {
		playerModel.addRunnableListener(this,PlayerEventType.RealMoneySwitchChange,this::refreshRedDotVisibility);
 		playerModel.addCallbackListener(this,PlayerEventType.AddStageIndex, os->{
			this.refreshRedDotVisibility();
			final StageGame stage = this.playerModel.stageGame;

			boolean open = stage.isRealMoneyEnabled();
 			boolean canPop = stage.isSdkFlagSet();
 			int stageId =  stage.getStageIndex();
 			boolean guideDone = this.playerModel.stageGame.isClickGp();
			UiUtils.logDebug("评分引导",this.playerModel.stageGame.getGuideStep(),stageId,canPop,guideDone);
			// The rating prompt is only considered when the real-money switch is on.
			if(!open){
				UiUtils.logDebug("评分引导 - 赚赚开关关闭时，不需要有评分引导",open);
				return;
			}
			//第4/第11关，弹出一个评分引导
			if(stageId==4 || stageId==11) {
 				// Fires at stage index 4 or 11 when the SDK flag is set and isClickGp is false;
 				// the shown flag is saved immediately, and the popup appears 2 seconds later, with
 				// argument 1 for stage 4 and 2 for stage 11.
 				if(canPop && !guideDone){
					gameManager.prefs.setRatingShown(true);
					this.runTween(TweenBuilder.delayCall(2,()->this.showRewardPopup(stageId)));
				}
 			}
		});
 		playerModel.addCallbackListener(this,PlayerEventType.ScoreUpdate, os->{
			if(os.length>=3){
				long score = (long)os[0];
				int lineCount = (int)os[1];
				boolean stageComplete = (boolean)os[2];
				// ScoreUpdate has two forms: {score, lineCount, stageComplete} or {score, text}. The
				// refresh delay is min(lineCount*0.4, 0.7), so 0.4s for 1 and 0.7s for 2 or more.
				delayTimer.schedule((float)Math.min(lineCount*0.4,0.7),()->refreshAfterScore(stageComplete));
				// finishStage opens the finish popup at once, while the label refresh scheduled
				// above still runs after its delay.
				if(stageComplete){
					finishStage();
				}
			}else if(os.length>=2){
				long score = (long)os[0];
				String text = (String)os[1];
				// The failed and relive texts are skipped here because gameOver and reviveBoard
				// drive their own view updates; any other text refreshes score and progress after
				// 0.4 s.
				if("failed_stage".equals(text) || "relive_stage".equals(text)){
					return;
				}
				delayTimer.schedule(0.4f,()->refreshStageView());
			}
		});
 		playerModel.addCallbackListener(this,PlayerEventType.BackStepSuccessful, os->{
			onBackStep(os);
		});
 		playerModel.addCallbackListener(this,PlayerEventType.OnSecondTick, os->{
			onTick(os);
		});
 		playerModel.addCallbackListener(this,PlayerEventType.onRotateCountReward, os->{
			onRotateCountReward(os);
		});
 		playerModel.addCallbackListener(this,PlayerEventType.onReLiveReward, os->{
			onRelive(os);
		});
	}
	private void showRewardPopup(int stageId) {
		openDialog(RewardPopup.class,stageId==4?1:2);
 	}
	
	
	private void refreshAfterScore(boolean targetMet) {
		refreshScoreLabels(true);
		updateStageProgress(true,targetMet);
		updateScoreText(true);
	}
	private void refreshStageView() {
		updateScoreText(true);
		updateStageProgress(true,false);
	}
 	private void onBackStep(Object[] os) {
		applyStateUpdate((StageGame.BackStepResult) os[0]);
	}
 	private void onTick(Object[] os) {
 		updateRedDots();
	}
	private void onRotateCountReward(Object[] os) {
		enterRotateAfterReward();
   	}
	private void onRelive(Object[] os) {
		reviveBoard();
    }
	private String grayBlockId = "gary_block";
	/**
	 * Undoes the gameOver view: the state returns to 0, pieces become draggable again and every
	 * cell sprite fades back in, in shuffled order, mirroring the staggered fade-out in gameOver.
	 */
	private void reviveBoard() {
		
		this.boardState = 0;
		
		for(int i = 0; i < activeBlocks.size;i++){
			BlockPiece bg = activeBlocks.get(i);
 			bg.setInteractive(true);
 		}
		
		final Array<BlockItem> items = new Array(BlockItem.class);
        for (int x = 0; x < 8; x++) {
         	for (int y = 0; y < 8; y++) {
        		final BlockItem blockItem = cells[x][y].item;
        		if(blockItem != null) {
            		items.add(blockItem);
        		}
        	}
        }
		// Each item fades to alpha 1 over 0.2 s after a delay of i*0.03+0.3 s, so the last one
		// finishes near items.size*0.03+0.5 s.
		items.shuffle();
        for (int i = 0; i < items.size; i++) {

        	final BlockItem blockItem = items.get(i);
  
			final Tween tween = TweenBuilder.alphaTo(0.2f, 1f).wait(i*0.03f+0.3f);
			blockItem.runTween(tween);
 
     	}
        // Later steps wait until all fades are done; with 20 cells blockDelay is 20*0.03+0.8 = 1.4
        // s.
        float blockDelay =  items.size*0.03f+0.8f;
		try {
			for (BaseGame g: cellLayer.getChildren()) {
				
				if(g==null || g.getName()==null || g.getName().isEmpty())
					continue;
				
				// Only the gray copies that gameOver created carry this name; a copy with an
				// offset fades out after blockDelay, any other is removed after blockDelay.
				if(g.getName().equals(grayBlockId)) {
				 
			        if (g.offset != null) {
			        	
			        	Tween fadeOut = TweenBuilder.sequence(
			        		    TweenBuilder.wait(blockDelay),
			        		    TweenBuilder.alphaTo(0.2f, 0),
			        		    TweenBuilder.empty()
			        		);
			            g.runTween(fadeOut);
			            continue;
			        	
			        }
					g.runTween(TweenBuilder.removeAfter(blockDelay));

				}
				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
  		
		// Frees the 4x4 center block given by clearRange ({2,2,5,5}, inclusive) so the revived
		// board has room, timed to the same delay.
		this.clearRange(clearRange,blockDelay);	 

		// Saved after clearRange has already nulled the center cells, so the stored board matches
		// the revived layout.
		this.playerModel.stageGame.saveCells(cells);
		this.playerModel.stageGame.reliveStage(pendingReward);
		// pendingReward holds the stage score captured in gameOver; it is passed once to
		// reliveStage and reset so a later revive starts from 0.
		pendingReward = 0;
		 
		// The tray is rebuilt with fillBlocks(1): the first new piece is drawn only from shapes
		// that fit somewhere, the other two are unrestricted.
		clearBlocks();
		this.fillBlocks(1);
		refreshHintBoxes();
		
		gameManager.recordTaskAction(TaskActionType.ReLiveStart);
		
	}

	/**
	 * Runs after a rotate-count reward; rotate mode is switched on only if free rotates now exist,
	 * otherwise it is switched off.
	 */
	private void enterRotateAfterReward() {
		 
		boolean hasFree = hasFreeRotate();
		if (hasFree) {
			gameManager.recordTaskAction(TaskActionType.RotateEnter, 2);
		}
		this.setRotateOn(hasFree);
		refreshRotateUi();
	}
	/**
	 * The "state" switch shows "inFree" or "getMore"; the count label shows today's free rotates
	 * only while that number is above zero.
	 */
	private void refreshRotateUi() {
		int today = this.playerModel.stageGame.getTodayFreeRotateCount();
		boolean hasFree = hasFreeRotate();
		this.rotateBtn.stateComp.setState("state", hasFree?"inFree":"getMore");
		this.rotateBtn.stateComp.setState("switch", rotateOn?"open":"close");
		rotateArrows.stateComp.setState("switch", rotateOn?"open":"close");
		this.rotateBtn.findNode("title_count").setText(hasFree? "" + today : "");
		
	}
	/**
	 * Consumes the stage's refresh flag once and replaces the whole tray, forcing the first new
	 * piece to fit the board.
	 */
	private void advanceIfReady() {
		if(this.playerModel.stageGame.hasRefreshBlockGroup()) {
			this.playerModel.stageGame.consumeRefreshBlockGroup();
			clearBlocks();
			fillBlocks(1);
 		}
	}
	/**
	 * When the gift interval is reached it is synced first, and the task action records 1 for that
	 * case and 0 otherwise. The rest of the flow waits for the popup to close.
	 */
	private  void finishStage() {
		boolean giftReached = this.playerModel.stageGame.isGiftStageIntervalReached() ;
		
		if(giftReached) {
			this.playerModel.stageGame.syncGiftStageInterval();
		}
		
		gameManager.recordTaskAction(TaskActionType.FinishStage,giftReached?1:0);
	 	Popup finishPopup = (Popup)this.openDialog(StageFinishPopup.class);
	 	finishPopup.setCloseListener(new Popup.CloseListener() {
			
			@Override
			public void onClose(Popup popup) {
				
				onStageFinished(popup);
			}
		});
	}
	/**
	 * After the finish popup closes, bubbles are removed, a pending restart is applied, and the
	 * tray may be refreshed before hint boxes are recomputed.
	 */
	private void onStageFinished(Popup popup) {
		removeBubbles();
		this.playerModel.stageGame.restartStageIfPending();
		this.advanceIfReady();
		this.refreshHintBoxes();
		refreshView();
		
	}
	/**
	 * Unhooks the key listener and every player listener registered with this as owner, so no
	 * callback reaches a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(keyUpListener != null) {
			app.removeKeyUpListener(keyUpListener);
			keyUpListener = null;
		}
		this.playerModel.removeListeners(this);
	}

	public void onBlockDragStart(BlockPiece piece) {
		if(fingerNode != null) {
   			this.fingerNode.setVisible(false);
		}
		this.gameManager.audio.playSound("main/sound/move_up");
	}

	/**
	 * In guide mode only the piece's row and col are compared with the guide target; otherwise
	 * every cell of the piece must be in bounds and empty, since isEmptyCell returns false outside
	 * the 8x8 grid.
	 */
	public boolean canPlaceBlock(BlockPiece piece) {
		if (guideActive) {
			if (guideX != piece.row || guideY != piece.col)
				return false;
			return true;
		}
		for (int index = 0; index < piece.getCellCount(); index++) {
			int row = piece.getCellRow(index);
			int col = piece.getCellCol(index);
			if (!isEmptyCell(row, col))
				return false;
		}
		return true;
	}

	/**
	 * Returns false without side effects when the piece cannot go where it was dropped.
	 */
	public boolean placeBlock(BlockPiece piece) {
		if (!canPlaceBlock(piece))
			return false;

		this.gameManager.audio.playSound("main/sound/put_down");

		// During guide steps 0 to 2 each placement advances the step, and 2 s later the next guide
		// layout is loaded and the tray filled.
		if(this.playerModel.stageGame.getGuideStep()<=2) {
			this.playerModel.stageGame.setGuideStep(this.playerModel.stageGame.getGuideStep()+1);
			delayTimer.schedule(2,()->onPlaceDelayed());
		}
		
		if(guideHighlight != null) {
	 		guideHighlight.dispose();
			guideHighlight = null;
		}
		
  		// Reset the per-line anchors for this placement. rowAnchors is indexed by row and holds a
  		// column; colAnchors is indexed by column and holds a row. Both are passed to clearFullLines,
  		// which times each cleared cell by its distance from the anchor so the clear ripples
  		// outward from the placed piece. -1 means no piece cell lies in that line.
  		for(int i = 0; i < 8;i++) {
			rowAnchors[i] =-1;
		}
		for(int i = 0; i < 8;i++) {
			colAnchors[i] =-1;
		}
		int count = piece.getCellCount();
		int idx = piece.order;
		ClearRecord[] placedCells = new ClearRecord[count];
		for (int index = 0; index < piece.getCellCount(); index++) {
 			int row = piece.getCellRow(index);
			int col = piece.getCellCol(index);
 			placedCells[index]  =  new ClearRecord(row,col,0);
  			// Anchor rule per line: the first cell sets it, a cell on edge 0 or 7 always takes it,
  			// and otherwise a larger index replaces a non-edge anchor. Example: a piece on row 4
  			// at cols 2,3,4 leaves rowAnchors[4] = 4, so a clear of row 4 starts at col 4.
  			int anchorCol = rowAnchors[row];
			int anchorRow = colAnchors[col];

			if(anchorCol == -1 || (anchorCol != 7 && anchorCol != 0 && col > anchorCol) || col == 7 || col== 0) {
				anchorCol = col;
			}
			if(anchorRow == -1 || (anchorRow != 7 && anchorRow != 0 && row > anchorRow) || row == 7|| row== 0) {
				anchorRow = row;
			}
			rowAnchors[row] = anchorCol;
			colAnchors[col] = anchorRow;
			 
 			// The sprite is created at its target cell, then moved to where the dragged piece's
 			// cell was drawn (converted into cellLayer coordinates) and tweened back over 0.15 s,
 			// so it appears to drop into place.
 			Vector2 fromPoint = piece.getCellPosition(index);
			float fromScale = piece.getCellScale(index);
 
			BlockItem item = spawnBlock(piece.getCellBlock(index),row,col);
			float sx = item.getX();
			float sy = item.getY();
			float sScale = item.getScale();
			float ex = fromPoint.x-cellLayer.getX();
			float ey = fromPoint.y-cellLayer.getY();
			item.setPosition(ex,ey);
			item.setScale(fromScale);
 			item.runTween(TweenBuilder.moveTo(0.15f,sx,sy, EaseType.QuadIn));
			item.runTween(TweenBuilder.easeTo(0.15f,sScale, EaseType.QuadIn));
			 
 		}
		// consumeRotateCost must run before removeBlock, because it reads the piece's group and
		// target ids before the piece is disposed.
		piece.finishPlacement();
		
	 	consumeRotateCost(piece);
		
		removeBlock(piece);
		
		// Placing the last paid rotation leaves no free rotates, so rotate mode is switched off
		// and recorded as a quit.
		boolean hasFree = hasFreeRotate();
		if (this.rotateOn && !hasFree) {
			gameManager.recordTaskAction(TaskActionType.RotateQuit, 2);
			this.setRotateOn(hasFree);
		}
		
		
 		// The tray is refilled before lines are cleared, so the forced-fit check in
 		// spawnRandomBlock tests shapes against the board that still holds the full lines.
 		fillBlocks(1);
		// 计算基础分
		// Base score is the cell count times scorePerBlock. lineScores and lineSounds are read at
		// fullCount-1, so they need an entry for every line count that can occur.
		int baseScore = count * this.gameMeta.m_scoreMeta.scorePerBlock;
		// 检查并清除行列
		
	 	int fullCount = clearFullLines(rowAnchors, colAnchors, placedCells);
	
		// 显示连击提示
		if (fullCount > 0) {
  			// Example: placing 4 cells with scorePerBlock 10 and clearing 2 lines gives 40 +
  			// lineScores[1].
  			int extra = this.gameMeta.m_scoreMeta.lineScores[fullCount - 1];
  			showLineScore(extra,idx, placedCells, fullCount);
			baseScore += extra;
			gameManager.recordTaskAction(TaskActionType.RemoveFullLineBlocks, extra);
		}
		
		addScore(baseScore,fullCount);
		// Dead-end checks, hint boxes and undo recording only start once the guide is done (step 3
		// or more); a step is recorded only if checkNoMoves did not end the game.
		if(this.playerModel.stageGame.getGuideStep()>=3){
			checkNoMoves(fullCount);
			refreshHintBoxes();
			if(this.boardState != -1) {
				this.playerModel.stageGame.recordStep(cells, encodeBlockGroups(),piece);
 				maybeShowBubbleHint();
				this.refreshView();
			}
		}
		return true;
	}
	/**
	 * Runs 2 s after a guide placement: loads the next guide step's layout, then fills the tray if
	 * it is empty and no guide is active.
	 */
	private void onPlaceDelayed() {
		loadGuideStage();
		fillBlocks(0);
	}
	void maybeShowBubbleHint() {
		if(hasBubbleCandidate()) {
			showBubbleHint();
		}
	}
	/**
	 * Iterates from the end, since each remove() can fire the listener that deletes the entry from
	 * bubbleNodes.
	 */
	void removeBubbles() {
 		for(int i = bubbleNodes.size - 1;i >= 0;i--) {
			bubbleNodes.get(i).remove();
		}
	}
	/**
	 * A bubble can be added only when the board has at least one block and the stage game allows
	 * another red bubble.
	 */
	boolean hasBubbleCandidate() {
		if(!hasAnyBlock()) {
			return false;
		}
		if(!this.playerModel.stageGame.allowAddRedBubble()) {
			return false;
		}
		return true;
	}
	/**
	 * Picks a random occupied cell that has no bubble yet; when every occupied cell already has
	 * one, random() on the empty array yields null and only a debug line is logged.
	 */
	void showBubbleHint() {
     	 
		Array<BlockItem> blocks = this.getAllBlocks();
		if(blocks.isEmpty()) {
			return;
		}
		for(int i = blocks.size-1;i>=0;i-- ) {
			BlockItem item2 = blocks.get(i);
			if(this.playerModel.stageGame.hasBubbleAt(item2.getRow(),item2.getCol())) {
				blocks.removeIndex(i);
			}
		}
		
		BlockItem item = blocks.random();
 
 		if(item!=null) {
			this.addBubble(item.getRow(),item.getCol());
			this.playerModel.stageGame.addRedBubble(item.getRow(), item.getCol());
			gameManager.audio.playSound("main/sound/bubble_show");
 		}else {
			UiUtils.logDebug("showRedBubbleNode block is null");
		}
	}
 
	/**
	 * Places a bubble at a cell's center above the cell sprites (z-order 1). The remove listener
	 * keeps bubbleNodes in step whichever code removes the node.
	 */
	RedBubble addBubble(int tx,int ty) {
		

 		Vector2 v2 = cellCenter(tx, ty);
   		RedBubble node = new RedBubble();
		node.setRemoveListener(removed -> onBubbleRemoved(node, removed));
		cellLayer.addChild(node);
		node.setZOrder(1);
		node.setPosition(v2.x, v2.y );
		node.setGridPos(tx, ty);
 		bubbleNodes.add(node);
		return node;
	}
	 
	private void onBubbleRemoved(RedBubble rb,BaseGame removed) {
 		bubbleNodes.removeValue(rb,true);
  	}
	/**
	 * Resets boardState to 0 first; it stays 0 when the tray is empty or the stage is finished. A
	 * piece with any candidate placement means the game continues.
	 */
	public void checkNoMoves(int fullCount) {
		boardState = 0;
  		if (activeBlocks.size <= 0 || this.playerModel.stageGame.isStageFinished())
			return;
		boolean allNoMoves = true;
		for (BlockPiece piece : activeBlocks) {
			piece.refreshCandidates();
			if (piece.candidates.size > 0) {
				allNoMoves = false;
 			}
		}
		// With rotate mode on, a dead end is also avoided if some piece can be rotated into a
		// shape that fits.
		if (allNoMoves && this.rotateOn) {
			for(BlockPiece p:activeBlocks) {
				if(canReplaceBlock(p)) {
					allNoMoves =false;
					break;
				}
			}
		}
		if (allNoMoves ) {
			boardState = -1;
			gameOver(fullCount);
		}
	}
	
	/**
	 * Walks up to 4 steps along the rotation chain from the piece's current group, building a
	 * throwaway BlockPiece of the same color for each next group. It returns true at the first
	 * shape with any placement, and false when the chain ends, returns to the starting group, or 4
	 * steps pass.
	 */
	private boolean canReplaceBlock(BlockPiece piece) {
		if(piece == null) {
 			return false;
		}
		String bid = piece.getGroupId();
		int colorId = piece.getColorId();
		for(int j =0;j < 4;j++) {
			String nextId = piece.getNextGroupId();
			if(nextId == null || nextId.isEmpty() || nextId.equals(bid)) {
				return false;
			}
			 
			BlockPiece bp = new BlockPiece(this,nextId,colorId);
 			Array<Offset[]> grids = enumeratePlacements(bp);
			if(grids == null || grids.size<=0) {
				piece = bp;
			}else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Disables the tray, lays a gray copy under every occupied cell, fades the real sprites out,
	 * fails the stage and schedules the game-over panel.
	 */
	public void gameOver(int fullCount) {
		this.gameManager.audio.playSound("main/sound/game_over");
		for (BlockPiece piece : activeBlocks) {
			piece.setInteractive(false);
		}
		Array<BlockItem> items = new Array(BlockItem.class);
 		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				BlockItem sprite = cells[row][col].item;
				if (sprite != null) {
					items.add(sprite);
				}
			}
		}
		// Sprites fade to 0 in shuffled order, each over 0.2 s after i*0.03+0.3 s; reviveBoard
		// reverses this with the same timing.
		items.shuffle();
 		for (int i = 0; i < items.size; i++) {
			BlockItem sprite = items.get(i);
			// Each gray copy is named grayBlockId and given the cell's position in offset;
			// reviveBoard finds them by that name. The z-order of -1 keeps it beneath the cell
			// sprite.
			Sprite grayCopy = new Sprite("main/img/block_gray");
			grayCopy.setName(grayBlockId);
			grayCopy.offset = new Offset(sprite.row,sprite.col);
			cellLayer.addChild(grayCopy);
			grayCopy.setZOrder(-1);
			grayCopy.setAnchor(sprite.getPivotX(),sprite.getPivotY(),sprite.hasPivot());
			grayCopy.setSize(114.0f, 114.0f);
 			grayCopy.setPosition(cellCenter(sprite.row, sprite.col));
	 		sprite.runTween(TweenBuilder.alphaTo(0.2f, 0f).wait(i * 0.03f + 0.3f));
		}
		// The saved round board is cleared so re-entering the screen does not restore a lost
		// board.
		playerModel.stageGame.setRoundCellsStr("");
		playerModel.stageGame.getRoundScore();
		playerModel.stageGame.getBestScore();
		// Saved for a possible revive, where reviveBoard hands it to reliveStage.
		pendingReward = playerModel.stageGame.getStageScore();
		long totalScore=playerModel.stageGame.getTotalScore();
		float progressBefore=playerModel.stageGame.getStageProgress();
		playerModel.stageGame.failStage();
		float progressAfter=playerModel.stageGame.getStageProgress();
		// Progress is read both before and after failStage so the panel can animate between them;
		// it opens after items.size*0.03+0.8 s, once the staggered fades are over.
		runTween(TweenBuilder.call(()-> this.showGameOverPanel(progressAfter, progressBefore, totalScore))
				.wait(items.size * 0.03f + 0.8f));
		
		refreshView();
		
	}

	private void showGameOverPanel(float progress,float progressBefore,long score) {
 		GameOverPanel dialog = (GameOverPanel)this.openDialog(GameOverPanel.class,progress,progressBefore,score);
 		dialog.setOnRestart(()-> onRestartStage());
 	}

	private void onRestartStage() {
 		updateScoreText(true);
		updateStageProgress(true,false);
	  
		gameManager.recordTaskAction(TaskActionType.RestartStage);
 		resetStage();
 	}
	/**
	 * Restarts the current stage view: cell sprites are disposed, every other child of cellLayer
	 * (gray copies, hint boxes, bubbles) is removed, and a fresh tray is spawned with no forced
	 * fit.
	 */
	void resetStage() {
		boardState = 0;
		playerModel.stageGame.continueGame();
 		clearBlocks();
		clearBoardViews();
		cellLayer.clearChildren();
		fillBlocks(0);
		refreshView();
  	}
	/**
	 * Shows a flashing outline only when the next move is forced. With one tray piece it needs
	 * exactly one candidate. With several, any piece with more than one candidate cancels the
	 * hint, pieces with none are ignored, and the pieces with exactly one must all share
	 * baseGroupId.
	 */
	void refreshHintBoxes() {
		Offset[] boxes = null;
		if(this.boardState != -1) {
			BlockPiece[] pieces = activeBlocks.items;
			if (activeBlocks.size == 1) {
	 			if (pieces[0] != null) {
 					if(pieces[0].candidates!=null &&  pieces[0].candidates.size == 1) {
						boxes = pieces[0].candidates.get(0);
 					}
				}
			}else if(activeBlocks.size >0){
 				 
 				// Example: candidate counts {1, 0, 1} on two pieces of the same base group show
 				// the first one's cell; counts {1, 3, 0} show nothing.
 				int validCount = 0;
				BlockPiece[] curBlocks = new BlockPiece[activeBlocks.size];
	 			  
				for(int i = 0; i < activeBlocks.size;i++) {
					BlockPiece bp = activeBlocks.items[i];
					
					if(bp.candidates!=null && bp.candidates.size == 1) {
						curBlocks[validCount] = activeBlocks.items[i] ;
						validCount++;
					}else if(bp.candidates.size > 1){
						validCount = 0;
						break;
					}
 					
				}
				if(validCount >= 1) {
					
					boolean hasSame = true;
					for(int i = 1; i < validCount;i++) {
						
 						if(!curBlocks[i].baseGroupId.equals(curBlocks[0].baseGroupId)) {
							hasSame = false;
						}
				
					}
					if(hasSame) {
						boxes=curBlocks[0].candidates.get(0);
					}
	 			}
				
			}
		}
		
		if(boxes != null) {
			showHintBoxes(boxes);
		}else {
			clearHintBoxes();
		}	
	}
	private void clearHintBoxes() {
 		if (hintBoxes != null) {
  			for (int n=0; n < hintBoxes.length; n++) {
 				hintBoxes[n].dispose();
  			}
			hintBoxes = null;
		}
		
 	}
	/**
	 * Candidate offsets are used as absolute row and column. Each box loops forever: fade in 0.5
	 * s, hold 0.35 s, fade out 0.5 s, wait 0.35 s, until clearHintBoxes disposes it.
	 */
	public void showHintBoxes(Offset[] shape) {
  		clearHintBoxes();
		 
		if (hintBoxes == null) {
			hintBoxes = new BaseGame[shape.length];
		}
		for (int n=0; n < shape.length; n++) {
			Sprite box = new Sprite("main/img/box_02");
			
			box.setAnchor(0.5f,0.5f,true);
			box.setPosition(cellCenter(shape[n].dx,shape[n].dy));
			cellLayer.addChild(box);
			box.setSize(106.0f,106.0f);
			box.setAlpha(0);
			Tween keyAni = TweenBuilder.sequence(
					TweenBuilder.alphaTo(0.5f,1.0f),TweenBuilder.wait(0.35f),TweenBuilder.alphaTo(0.5f,0f),TweenBuilder.wait(0.35f)
					).setRepeat(-1);
			box.runTween(keyAni);
			hintBoxes[n] = box;
		}

 	}
	/**
	 * Zero or negative points are ignored and never reach the stage game.
	 */
	public void addScore(int points,int fullCount) {
		if(points>0){
			this.playerModel.stageGame.addScore(points,fullCount);
		}
	}
 
	 void refreshScoreLabels(boolean animated) {
 		stageIndexLabel.setText("" + this.playerModel.stageGame.getStageIndex());
		targetScoreLabel.setTextArg("var",this.playerModel.stageGame.getCurrentStageTargetScore());
		targetScoreLabel.refresh();
	}
	 /**
	  * Running tweens are cancelled first so rapid updates do not fight over the bar.
	  */
	 void updateStageProgress(boolean animated,boolean showFull) {
		stageProgress.cancelTweens();
		float progress=this.playerModel.stageGame.getStageProgress();
		UiUtils.logDebug("updateStageProgress",animated,progress);
 		if (animated) {
 			// When the target was just met the bar fills to 1, snaps to 0 and then rises to the
 			// new stage's progress, each move taking 0.3 s.
 			if(showFull) {
 				stageProgress.runTween(TweenBuilder.sequence(
 						TweenBuilder.valueTo(0.3f,1, EaseType.QuadOut),
 						TweenBuilder.snapTo(0.0f,0.0f),
 						TweenBuilder.valueTo(0.3f,progress,EaseType.QuadOut)
 						));
 			}else {
 				stageProgress.runTween(TweenBuilder.valueTo(0.3f,progress, EaseType.QuadOut));
 			}
  		} else {
 			stageProgress.setProgress(progress);
 		}
	}
	  /**
	   * The label is stopped and its scale reset before new tweens, so an interrupted pop never
	   * leaves it enlarged. When animated it counts up to the total over 1 s and pops to 1.2 and
	   * back.
	   */
	  public void updateScoreText( boolean animated) {
		String txt = String.valueOf(this.playerModel.stageGame.getTotalScore());
		if(!lastScoreText.equals(txt)) {
			lastScoreText = txt;
			scoreText.stopAll();
			scoreText.setScale(1.0f);
			if (animated) {
 				scoreText.runTween(TweenBuilder.easeTo(1f,this.playerModel.stageGame.getTotalScore(), EaseType.QuadOut));
				scoreText.runTween(TweenBuilder.sequence(
						TweenBuilder.scaleTo(0.2f,1.2f)
					,	TweenBuilder.scaleTo(0.2f,1.0f)
				 		));
			} else {
	 			scoreText.setDisplayText(txt);
 			}
		}
				
	}

	/**
	 * The finger reappears only while a guide is active; onBlockDragStart hides it.
	 */
	public void onGuideBlockPicked(BlockPiece piece) {
		if(fingerNode==null) {
			return;
		}
		if (guideActive) {
			fingerNode.setVisible(true);
			playGuideFingerAnim();
		}
	}

	/**
	 * One cycle lasts about 1.7 s: the finger scales up, slides from the tray piece to the target
	 * over 1 s, fades in and out, and the pointer dot pops in and shrinks.
	 */
	public void playGuideFingerAnim() {
		BaseGame pointNode = fingerNode.findNode("m_point");
		Vector2 start = this.guideStartPos;
		Vector2 end=this.guideEndPos;
		fingerNode.stopAll();
		pointNode.stopAll();
		
		fingerNode.runTween(TweenBuilder.sequence(
				TweenBuilder.scaleTo(0.2f, 1.4f).wait(0.1f)
				,TweenBuilder.wait(0.9f)
				,TweenBuilder.scaleTo(0.2f, 2.0f)
				,TweenBuilder.wait(0.3f) 
				 
				));
		
		
		fingerNode.runTween(TweenBuilder.sequence(
 			TweenBuilder.pathTo(1.0f, start.x, start.y, end.x, end.y,EaseType.QuadOut)
 			.wait(0.4f)
 			,TweenBuilder.wait(0.3f)
			 
			));
	
		
		fingerNode.runTween(TweenBuilder.sequence(
	 			
	 			TweenBuilder.alphaTo(0.2f,  1f)
	 			,TweenBuilder.wait(1.0f)
	 			,TweenBuilder.alphaTo(0.2f,  0f)
	 			,TweenBuilder.wait(0.3f)
				 
				));
		
		pointNode.setScale(0);
		
		
		pointNode.runTween(TweenBuilder.sequence(
				TweenBuilder.scaleTo(0.25f, 1f).wait(0.05f)
				,TweenBuilder.wait(0.9f)
				,TweenBuilder.scaleTo(0.2f, 0f)
				,TweenBuilder.wait(0.3f)
			 
				));
		// replay the finger animation in a loop
		fingerNode.runTween(TweenBuilder.delayCall(1.7f,this::playGuideFingerAnim));
	}

	 float getGridLeft() {
		 return gridLayer.getX();
	}
	 float getGridTop() {
 		return gridLayer.getY();
	}

	  /**
	   * Converts a position to a row at a 120-pixel pitch, rounding to the nearest; with a grid
	   * left of 40, x = 400 gives round(360/120) = 3. The x axis maps to rows and y to columns
	   * throughout.
	   */
	  int toRow(float x) {
		return Math.round((x - getGridLeft() - 0.0f) / 120.0f);
	}

	public int toCol(float y) {
 		return Math.round((y - getGridTop() - 0.0f) / 120.0f);
	}

	/**
	 * Out-of-range cells count as not empty, so shapes that would hang off the board are rejected
	 * by every caller.
	 */
	public boolean isEmptyCell(int row, int col) {
		if (row < 0 || row >= 8 || col < 0 || col >= 8)
			return false;
		return cells[row][col].item == null;
	}

	/**
	 * Returns the cell center in cellLayer coordinates: each cell sits on a 120-pixel pitch and
	 * the 114-pixel sprite is centered at 57, so row 3 gives x = 417.
	 */
	public Vector2 cellCenter(int row, int col) {
		Vector2 v=new Vector2();
		v.x =row * 120.0f + 0.0f + 57.0f;
		v.y =col * 120.0f + 0.0f + 57.0f;
		return v;
	}

 	public BlockItem createBlockView(String colorKey) {
		BlockItem block = new BlockItem(colorKey);
		block.setSize(114.0f, 114.0f);
		block.setAnchor(0.5f, 0.5f,true);
		return block;
	}
	 
 	/**
 	 * Returns null when the cell is taken or out of range; otherwise it registers the sprite in
 	 * cells before returning.
 	 */
 	public BlockItem spawnBlock(String colorKey, int row, int col) {
		
		if (!isEmptyCell(row, col))
 			return null;
 		Vector2 v2 = cellCenter(row, col);
		BlockItem block = createBlockView(colorKey);
		block.setGridPos(row, col);
		block.setPosition(v2.x, v2.y );
		cellLayer.addChild(block);
		cells[row][col].item = block;
		return block;
	}
 
	/**
	 * A ghost preview is faded away over 0.2 s rather than removed at once. The piece is taken out
	 * of the tray by identity.
	 */
	public void removeBlock(BlockPiece piece) {
		if (piece.ghostNode != null) {
			piece.ghostNode.runTween(TweenBuilder.removeAfter(0.2f));
			piece.ghostNode=null;
		}
		
		piece.dispose();
		int idx = this.activeBlocks.indexOf(piece, true);
		if (idx != -1) {
			activeBlocks.removeIndex(idx);
		}
	}
 
	/**
	 * Only acts when the tray is empty and no guide is active, then adds pieces until there are
	 * three. rangeCount says how many of the first pieces must fit the board: 1 forces the first,
	 * 2 the first two, 0 none. The new tray is saved afterwards.
	 */
	private void fillBlocks(int rangeCount) {
	
		if (guideActive)
			return;
 		if (activeBlocks.size == 0) {
  			while (activeBlocks.size < 3) {
				spawnRandomBlock(rangeCount>0);
				rangeCount--;
			}
			this.playerModel.stageGame.saveBlockGroups(this.encodeBlockGroups());
 		}
	}
	/**
	 * Starts from a copy of the stage's chance weights so the stage's own array is not changed;
	 * weight i belongs to gameMeta.m_groupIdList entry i.
	 */
	private void spawnRandomBlock(boolean forcePlace) {
		String groupId = null;
 		int[] chanceList = this.playerModel.stageGame.getBlockChanceList();
		int[] validChanceList = new int[chanceList.length];
		for(int i =0; i < validChanceList.length;i++){
			validChanceList[i]=chanceList[i];
		}
		// With blocks on the board and a forced fit, any group whose shape cannot be placed
		// anywhere gets weight 0. An empty board skips this check.
		if(hasAnyBlock() && forcePlace){
			for(int i=0;i<validChanceList.length;i++){
				String tpl = gameMeta.m_groupIdList.get(i);
 				BlockGroupMeta bm = gameMeta.m_blockGroupMetas.get(tpl);
 				if(validChanceList[i]>0 && !canPlaceAnywhere(bm.points)){
					//cannot place anywhere. abandon
 					validChanceList[i]=0;
				}
			}
		}
		// When weightedIndex returns -1, a group is picked uniformly from the whole list, ignoring
		// the fit filter.
		int  idx= UiUtils.weightedIndex(validChanceList);
		if(idx==-1){
			groupId = gameMeta.m_groupIdList.random();
		}else{
			groupId = gameMeta.m_groupIdList.get(idx);
		}
		if(groupId != null){
			// The new piece takes slot activeBlocks.size, so successive spawns fill slots 0, 1 and
			// 2.
			BlockPiece piece = addBlock(groupId,this.activeBlocks.size);
  			piece.show();
		}
	}

	public BlockPiece addBlock(String groupId,int slot)
	{
		return createBlock(groupId,slot,-1);
	}
	/**
	 * A colorId of -1 comes from addBlock; rotatePiece and rebuildBlockViews pass the old piece's
	 * color so a rotated piece keeps it.
	 */
	public BlockPiece createBlock(String groupId,int slot,int colorId)
	{

		BlockPiece piece = new BlockPiece(this,groupId,colorId);
		blockGroupLayer.addChild(piece);
		piece.setSlot(slot);
		piece.setRotateMode(this.rotateOn);
		// Splits the tray width, less 20 pixels, into three equal columns and centers the piece in
		// its slot: with width 680, bw is 220 and slots 0, 1 and 2 sit at x 110, 330 and 550,
		// vertically centered.
		float bw = (blockGroupLayer.getWidth()-5*4.0f);
		bw /= 3.0f;
		float px = bw*0.5f + (bw+0.0f)*slot;
		piece.setStartPosition(px,blockGroupLayer.getHeight()*0.5f);
		
		activeBlocks.add(piece);
 		piece.refreshCandidates();
		return piece;
	}
	
	/**
	 * Replaces the piece in its slot with the next group in its rotation chain, keeping the color.
	 * The sound plays even when the rotation is refused.
	 */
	public void rotatePiece(BlockPiece piece) {
		gameManager.audio.playSound("main/sound/rotate_click");
		if (piece == null || !piece.canRotate())
			return;
		if	(!hasFreeRotate()) {
			return;
		}
		
		int slot = piece.getSlot();
		String targetGroupId =  piece.getGroupId();
		String newGroupId = piece.getNextGroupId();
		String oldTargetId =  piece.getTargetGroupId();
		int rotateCount =  piece.getRotateCount();
		int colorId =  piece.getColorId();
		
		removeBlock(piece);
		piece = createBlock(newGroupId,slot,colorId);
		rotateCount+=1;
		// targetGroupId remembers the shape the piece had before its first rotation. If rotating
		// brings the piece back to that shape, both target and count are cleared, so placing it
		// costs nothing; otherwise the original target is kept.
		if(oldTargetId != null && !oldTargetId.isEmpty()) {
			if(oldTargetId.equals(piece.getGroupId())) {
				targetGroupId = "";
				rotateCount = 0;
			}else {
				targetGroupId = oldTargetId;
			}
		}
		piece.setRotateCount(rotateCount);
		piece.setTargetGroupId(targetGroupId);
		piece.refreshView();
		
		piece.setRotateMode(this.rotateOn);
		refreshHintBoxes();
	}
	
	/**
	 * Turning on only flags the existing pieces; turning off rebuilds every piece so rotated
	 * pieces go back to their original shape.
	 */
	public void setRotateOn(boolean on) {
 		this.rotateOn = on;
		if(activeBlocks==null || activeBlocks.size==0) {
			return;
		}
 		if (on) {
			for (BlockPiece piece : activeBlocks.items) {
				if (piece != null) {
					piece.setRotateMode(on);
				}
			}
		} else {
			rebuildBlockViews();
		}
	}

	/**
	 * Charges one free rotate, and counts one paid rotation, only when the piece is placed in a
	 * rotated form, i.e. its group differs from a non-empty target. Example: group A rotated to B
	 * has target A, so placing B costs 1.
	 */
	private void consumeRotateCost(BlockPiece piece) {
		if (piece == null)
			return;
		if (piece.getGroupId().isEmpty() || piece.getTargetGroupId() == null || piece.getTargetGroupId().isEmpty())
			return;
		if (piece.getGroupId().equals(piece.getTargetGroupId()))
			return;
		 
  		this.playerModel.stageGame.addFreeRotateCount(-1);
		this.playerModel.stageGame.addCostRotateCount();
		gameManager.recordTaskAction(TaskActionType.RotateCountCost, this.playerModel.stageGame.getTodayCostRotateCount());
		refreshRotateUi();
	}

	private boolean hasFreeRotate() {
		return this.playerModel.stageGame.getTodayFreeRotateCount() > 0;
	}

	/**
	 * Snapshots group, target, rotate count, slot and color of each piece before clearBlocks
	 * disposes them, then recreates the tray from the snapshot.
	 */
	public void rebuildBlockViews() {
		int count = activeBlocks.size;
		if (count <= 0)
			return;
		Object[][] infos = new Object[count][5];
		for (int index = 0; index < count; index++) {
			 
			BlockPiece bp = null;
 			try {
				bp = activeBlocks.items[index];
 			}catch(Exception e) {
				e.printStackTrace();
			}
 			
  			if(bp != null) {
 				
  				String base = bp.getGroupId();
 				String target =  bp.getTargetGroupId();
				int spinCount =  bp.getRotateCount();
				int position =  bp.getSlot();
				int colorId =  bp.getColorId();
 				
  				infos[index][0] = base;
				infos[index][1] = target;
				infos[index][2] = spinCount;
				infos[index][3] = position;
				infos[index][4] = colorId;
			
   			}

		}
		//一直清除，构建
		clearBlocks();

		for (int i = 0; i < infos.length; i++) {
			
 			String base = (String)infos[i][0];
			String target = (String)infos[i][1];
 			int  spinCount = (int)infos[i][2];
 			int position =(int)infos[i][3];
 			int colorId =(int)infos[i][4];
 			
			// A piece with no rotation is recreated as is and shown at once; a rotated one is
			// recreated in its target shape and its rotate count restored.
			if (base == null || base.isEmpty() || target == null || target.isEmpty() || base.equals(target)) {
				BlockPiece bp = createBlock(base,position,colorId);
				bp.showNow();
			} else {
				BlockPiece bp = createBlock(target,position,colorId);
				bp.restoreRotateCount(spinCount);
				 
			}
		}
		
     }

	/**
	 * Disposes every cell sprite and empties the grid; other children of cellLayer are left in
	 * place.
	 */
	void clearBoardViews()
	{
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (cells[row][col].item != null) {
					cells[row][col].item.dispose();
					cells[row][col].item = null;
				}
			}
		}
	}

  	/**
  	 * Clears the inclusive rectangle {startRow, startCol, endRow, endCol} and returns false
  	 * without changes if any bound falls outside 0..7.
  	 */
  	boolean clearRange(int[] range,float delay) {
		int startRow = range[0];
		int startCol = range[1];
		int endRow = range[2];
		int endCol = range[3];
		if (startRow < 0 || startCol < 0 || endRow >= 8 || endCol >= 8) return false;
		// A pending sound from an earlier call is cancelled, so one clear sound plays after the
		// delay however often this runs.
		if(lineSoundTween != null) {
			stopTween(lineSoundTween);
			lineSoundTween = null;
		}
		// play the one-line clear sound once after the delay
		if (lineSoundTween == null) {
			lineSoundTween = TweenBuilder.call(()->playOneLineSound());
		}
		runTween(lineSoundTween.wait(delay));

		
		for (int x = startRow; x <= endRow; x++) {
			for (int y = startCol; y <= endCol; y++) {
				BlockItem removed = cells[x][y].item;
 				// The cell is freed at once so the board logic sees it empty, while the sprite
 				// plays its clear effect only after the delay.
 				cells[x][y].item = null;
 				if(removed != null) {
 					int bColor = removed.getColorId();
  					int rx = removed.getRow();
 					int ry = removed.getCol();
 					Tween f = TweenBuilder.sequence(
 							TweenBuilder.wait(delay),
 							TweenBuilder.call(()->playClearEffectLater(rx, ry, bColor)),
 							TweenBuilder.empty()
 							);
 					removed.runTween(f);
 				}
 				
			}
		
		}
		return true;
	}
 
	private void playOneLineSound() {
		gameManager.audio.playSound("main/sound/eva_oneline");
	}
 
 	private void playClearEffectLater(int rx,int ry,int bColor) {
		 
		 this.playClearEffect(rx,ry,bColor);
  	}
	/**
	 * Always removes index 0; each removeBlock call shrinks the array, so the loop ends when the
	 * tray is empty.
	 */
	void clearBlocks() {
		 
		while (activeBlocks.size > 0) {
			removeBlock(activeBlocks.items[0]);
		}
	}

	/**
	 * The grid is passed in so the same check works on cells and on the preview grid tempGrid.
	 */
	public boolean isRowFull(BoardCell[][] grid, int row) {
		for (int col = 0; col < 8; col++) {
			if (grid[row][col].item == null)
				return false;
		}
		return true;
	}

	public boolean isColumnFull(BoardCell[][] grid, int col) {
		for (int row = 0; row < 8; row++) {
			if (grid[row][col].item == null)
				return false;
		}
		return true;
	}

	 
	/**
	 * Full rows and columns are found first and only then emptied, so a cell on a full row and a
	 * full column counts toward both. A cross of one row and one column returns 2.
	 */
	public int clearFullLines(int[] rowAnchors, int[] colAnchors, ClearRecord[] placedCells) {
		boolean anyCleared = false;
		int count = 0;
		for (int row = 0; row < 8; row++) {
 			if (isRowFull(cells, row)) {
 				 
				count++;
				 
				for (int col = 0; col < 8; col++) {
					if (cells[row][col].item != null) {
						cells[row][col].item.rowClear = true;
					}
				}
			 
				
				// Each placed cell counts how many cleared lines pass through it; showLineScore
				// uses this to center the score label.
				for(ClearRecord sd:placedCells) {
					if(sd.row == row) {
						sd.count++;
					}
				}
				
			}
		}
		for (int col = 0; col < 8; col++) {
 			if (isColumnFull(cells, col)) {
				count++;
				for (int row = 0; row < 8; row++) {
					if (cells[row][col].item != null) {
						cells[row][col].item.colClear = true;
					}
				}
				
				for(ClearRecord sd:placedCells) {
					if(sd.col == col) {
						sd.count++;
					}
				}
			}
		}

		// A cell on a cleared row is timed from its row anchor, otherwise from its column anchor:
		// delay = 0.15 + distance*0.08, so with anchor col 4, col 4 clears at 0.15 s and col 0 at
		// 0.47 s.
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				BlockItem sprite = cells[row][col].item;
				if (sprite != null) {
					float delay = -1;
					if (sprite.rowClear) {
						anyCleared = true;
						int distance = Math.abs(col - rowAnchors[row]);
						delay = 0.15f + distance * 0.08f;
 						cells[row][col].item = null;
					} else if (sprite.colClear) {
						anyCleared = true;
						int distance = Math.abs(row - colAnchors[col]);
						delay = 0.15f + distance * 0.08f;
 						cells[row][col].item = null;
					}
					if (delay > 0) {
						sprite.clearAfter(delay);
						int foundSpriteColor = sprite.getColorId();
						final int clearRow = row;
						final int clearCol = col;
						Tween w = TweenBuilder.callWithTween(b->playClearStep(clearRow,clearCol,foundSpriteColor,b)
								).wait(delay);
						runTween(w);
					}
				}
			}
		}
		// Clearing two or more lines also shakes the screen, starting after 0.2 s.
		if (anyCleared) {
			if (count >= 2) {
				Tween tween = TweenBuilder.shake(0.4f, 3, 3);
				tween = tween.wait(0.2f);
				runTween(tween);
			}
 		}
		return count;
	}
	private void playClearStep(int row,int col,int foundSpriteColor,Tween b) { 
		
		playClearEffect(row, col, foundSpriteColor);
	}

	/**
	 * Centers the score on the placed cells that matter most: if any placed cell lies on two or
	 * more cleared lines only those are used, otherwise the cells on exactly one.
	 */
	public  void showLineScore(int score,int order,ClearRecord[] placedCells,int fullCount) {
		boolean hasMoreThanOne = false;
		for(int i =0; i < placedCells.length;i++) {
			
			if(placedCells[i].count>1) {
				hasMoreThanOne=true;
			}
		}
		ClearRecord tClearRecord = null;
		float minX=1000000000, minY = 1000000000,maxX=0,maxY=0;
		for(int i =0; i < placedCells.length;i++) {
			
			if(
				(hasMoreThanOne && placedCells[i].count>=2)
			    ||
			    (!hasMoreThanOne && placedCells[i].count==1)
			) {
	 			// The chosen record changes whenever tClearRecord.isBetterThan(candidate) is true,
	 			// and only a newly chosen cell widens the box. Example: one cell at row 2, col 3
	 			// spans x 240 to 354 and y 360 to 474, centering the label at (297, 417).
	 			if(tClearRecord == null || tClearRecord.isBetterThan(placedCells[i])) {
	 				tClearRecord = placedCells[i];
	 				float x = getCellX(tClearRecord.row);
	 				float y = getCellY(tClearRecord.col);
	 				float r = x+114.0f;
	 				float b = y+114.0f;
	 				if(x < minX) {
	 					minX = x;
	 				}
	 				if(y < minY) {
	 					minY = y;
	 				}
	 				
	 				if(r > maxX) {
	 					maxX = r;
	 				}
	 				if(b > maxY) {
	 					maxY = b;
	 				}
	 				
 				}
 			}
			
		}
		// center of the chosen cells
		float offsetX = (maxX+minX)*0.5f;
		float offsetY = (maxY+minY)*0.5f;
		BaseGame node = new BaseGame();
		node.setPosition(offsetX-2,offsetY);
		lineScoreLayer.addChild(node);
		
 		// The shadow label is drawn 1 pixel right and 2 down behind the main label, with the same
 		// font and size.
 		Label shadowLabel = new Label("main/fonts/Font6", score + "");
 		shadowLabel.setAnchor(0.5f, 0.5f, true);
 		shadowLabel.setFontSize(60);
		shadowLabel.setPosition(1,2);
		shadowLabel.setName("shadowText");
		shadowLabel.setLayer(0);
		node.addChild(shadowLabel);
		
	
		Label label = new Label("main/fonts/Font6", score + "");
		label.setAnchor(0.5f, 0.5f, true);
		label.setFontSize(60);
		
		node.addChild(label);
		 
  		label.setName("fullLineScoreText"); 
  		
		
		// Pops in after 0.6 s with a short bounce, holds 0.6 s, then shrinks and fades over 0.3 s.
		node.setScale(0);
		node.runTween(TweenBuilder.sequence(
				TweenBuilder.wait(0.6f),
				TweenBuilder.scaleTo(0.1f, 1.1f)
				,TweenBuilder.scaleTo(0.1f, 0.95f)
				,TweenBuilder.scaleTo(0.1f, 1.05f)
				,TweenBuilder.scaleTo(0.1f, 0.98f)
				,TweenBuilder.scaleTo(0.1f, 1.0f)
 				,TweenBuilder.wait(0.6f),
 				TweenBuilder.parallel(
	 					TweenBuilder.easeTo(0.3f, 0.0f, EaseType.BackIn),
	 					TweenBuilder.alphaTo(0.3f,  0f).wait(0.1f)
	 					)
				,TweenBuilder.empty()
		));
		// lineSounds is read at fullCount-1; an empty or null entry plays no sound at all, and two
		// or more lines add the extra normal sound first.
		String sound = gameMeta.m_scoreMeta.lineSounds[fullCount-1];
	
		if(sound !=null && !sound.isEmpty()) {
			if(fullCount>=2) {
				gameManager.audio.playSound("main/sound/eva_normal");
			}
			gameManager.audio.playSound(sound);
		}
		// Multi-line clears also show a rating image, 0.9 s later and 50 pixels above the score
		// label.
		if(fullCount>1) {
			  runTween(TweenBuilder.delayCall(0.9f, ()->delayLineRate(fullCount,offsetX,offsetY)));
		}
	}
	private void delayLineRate(int fullCount,float x,float y) {
		this.showLineRate(fullCount,x,y-50);
	}
	 
	/**
	 * The image name comes from lineRates[fullCount-1]; an empty or null entry shows nothing.
	 */
	public  void showLineRate(int fullCount,float offsetX,float offsetY) {
		
		String rate = this.gameMeta.m_scoreMeta.lineRates[fullCount-1];
 		if(rate != null && !rate.isEmpty()) {
  
			final Sprite node =new Sprite("main/img/评分/"+rate);
			node.setPosition(offsetX,offsetY);
			node.setAnchor(0.5f, 0.7f, true );
			// The image is kept horizontally inside the cell layer by clamping its left edge to 0
			// and its right edge to the layer width.
			if(UiUtils.leftEdge(node) < 0) {
				UiUtils.setLeftX(node,0);
			}
			if(UiUtils.rightEdge(node) >cellLayer.getWidth()) {
				UiUtils.setRightX(node,cellLayer.getWidth());
			}
			node.setScale(0);
			
			node.setAlpha(0);
			// Grows to scale 2 over 0.4 s, then after 1 s grows to 2.8 and fades out, ending near
			// 1.29 s.
			node.runTween(TweenBuilder.easeTo(0.4f, 2f, EaseType.BackOut));
			node.runTween(TweenBuilder.sequence(
				TweenBuilder.alphaTo(0.2f, 1.0f)
			));
			node.runTween(TweenBuilder.sequence(
					TweenBuilder.wait(1f)
					,TweenBuilder.scaleTo(0.2f, 2.2f)
					,TweenBuilder.scaleTo(0.2f, 2.8f)
				));
			node.runTween(TweenBuilder.sequence(
					TweenBuilder.wait(1f)
				 ,TweenBuilder.wait(0.17f)
				,TweenBuilder.alphaTo(0.12f, 0f)
				,TweenBuilder.empty()
				 
			));
			
			
			lineScoreLayer.addChild(node);
			
			// A second copy of the image sits on top as a halo: it flashes in at 1.08 s and swells
			// to scale 3.6 as it fades.
			Sprite idleHalo =new Sprite("main/img/评分/"+rate);
			idleHalo.setScale(1.6f);
			idleHalo.setAlpha(0);
			
			
			idleHalo.runTween(TweenBuilder.sequence(TweenBuilder.wait(1.08f),
  					TweenBuilder.scaleTo(0.2f, 3.6f)));
			idleHalo.runTween(TweenBuilder.sequence(
					TweenBuilder.wait(1.08f)
					,TweenBuilder.alphaTo(0.05f, 1f)
					,TweenBuilder.alphaTo(0.2f, 0f)
				,TweenBuilder.empty()));
			idleHalo.setAnchor(0.5f, 0.7f ,true);
			idleHalo.alignTo(node);
			lineScoreLayer.addChild(idleHalo);
 		}
	}

 
	/**
	 * Plays the clear burst at a cell center: three particle systems at once, a fragment burst
	 * tinted by the block's color id 0.1 s later, and removal of any bubble on that cell.
	 */
	public void playClearEffect(int row, int col,int foundSpriteColor) {
		
		Vector2 v = cellCenter(row, col);
 		float _x = v.x;
 		float _y = v.y;
		ParticleSystem particle = new ParticleSystem("res/particles/smoke.plist");
		effectLayer.addChild(particle);
		particle.setActive(true);
		particle.setPosition(_x,_y);
		particle.setScale(0.3f);
		{
			ParticleSystem starBomb =new ParticleSystem("res/particles/starbomb.plist");
			effectLayer.addChild(starBomb);
			starBomb.setActive(true);
 			starBomb.setPosition(_x,_y);
  			starBomb.setAlpha(0);
  			starBomb.setScale(0.8f);
		  
			starBomb.runTween(TweenBuilder.alphaTo(0.08f, 1f));
 		}
		  
		ParticleSystem particle2 = new ParticleSystem("res/particles/star_smoke.plist");
		effectLayer.addChild(particle2);
		particle2.setActive(true);
		particle2.setPosition(_x,_y);
		particle2.setScale(0.9f);
		
		runTween(TweenBuilder.callWithTween(b->playGemBreak(_x,_y,foundSpriteColor,b)).wait(0.1f));

		 for(int i =0; i <bubbleNodes.size; i++) {
			 RedBubble rb = bubbleNodes.get(i);
			 
			 if(rb.getRow() == row && rb.getCol() == col){
				 rb.remove();
			 }
		 }
 	}
	private void playGemBreak(float _x,float _y,int foundSpriteColor,Tween b) {
		ParticleSystem particle = new ParticleSystem("res/particles/gem_break.plist");
		effectLayer.addChild(particle);
		particle.setActive(true);
		particle.setPosition(_x,_y);
 		particle.setImage("main/img/suipian_0"+foundSpriteColor);
	}
	/**
	 * Format is "row,col,colorId" entries joined by "|", e.g. "3,4,2|0,0,5" spawns block_2 at
	 * (3,4) and block_5 at (0,0). Occupied cells are skipped by spawnBlock.
	 */
	public void restoreCells(String cellsStr) {
		if(cellsStr==null || cellsStr.length()==0)return;
		try{
			String[] lines = cellsStr.split("\\|");
			if(lines.length==1 && lines[0].length()==0){
				return;
			}
			for (int i = 0; i < lines.length; i++) {
				String info = lines[i];
				String[] arr = info.split(",");
 				int xIndex = Integer.parseInt(arr[0]);
				int yIndex = Integer.parseInt(arr[1]);
				int colorId = Integer.parseInt(arr[2]);
				String colorStr = "block_"+colorId;
  				// A malformed entry throws into the catch below, which ends the restore there;
  				// entries already spawned stay on the board.
  				spawnBlock(colorStr,xIndex, yIndex);
			}
 		}catch(Exception e){
 			e.printStackTrace();
 		}
 	}
	/**
	 * Joins the tray's group ids by slot with "|", leaving empty fields for empty slots: slots 0
	 * and 2 holding b3 and b5 give "b3||b5".
	 */
	public  String encodeBlockGroups() {
		String result = "";
		Array<String> groups = new Array(String.class);
		
		for(int i =0;i < activeBlocks.size;i++) {
			BlockPiece piece = activeBlocks.items[i];
			if (piece.slot + 1 > groups.size) {
				groups.setSize(piece.slot + 1);
			}
			String base = piece.baseGroupId;

			// A rotated piece is saved in its target (original) shape, so a reload does not keep
			// the rotation.
			if (piece.getGroupId() != null && !piece.getGroupId().isEmpty() && piece.getTargetGroupId()!=null && !piece.getTargetGroupId().isEmpty() && !piece.getGroupId().equals(piece.getTargetGroupId())) {
				base = piece.getTargetGroupId();
			}

			groups.set(piece.slot, base);
		}
		for(int i = 0;i < groups.size;i++ ) {
			if(i>0) result+="|";
			if(groups.items[i] != null) {
				result+=groups.items[i]+"";
			}
		}
		
		return result;
	}
	/**
	 * Inverse of encodeBlockGroups: field i becomes slot i, and empty fields are skipped without
	 * shifting later slots.
	 */
	public void restoreBoardState(String text) {
		if(text==null || text.length()==0)return;
		try{
			String[] groups = text.split("\\|");
			if(groups.length==1 && groups[0].length()==0){
				return;
			}
			for (int i = 0; i < groups.length; i++) {
				String groupId = groups[i];
				if (groupId.length() > 0) {
					
					BlockPiece p = addBlock(groupId,i);
  					p.show();
 				}
			}
 		}catch(Exception e){
 			e.printStackTrace();
		}
	}
	

 	/**
 	 * The shape's offsets are relative to (row, col); any offset landing off the board or on a
 	 * filled cell rejects the position.
 	 */
 	private boolean canPlaceShape(int row, int col, Offset[] offsets) {
		for (Offset offset : offsets) {
			int currentRow = row + offset.dx;
			int currentCol = col + offset.dy;
			if (!isEmptyCell(currentRow, currentCol)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tries all 64 anchor positions and returns each fitting one as absolute cell positions; an
	 * empty result means the shape fits nowhere.
	 */
	public Array<Offset[]> enumeratePlacements(BlockPiece piece) {
		Offset[] offsets = piece.getCellOffsets();
 		Array<Offset[]> result = new Array(true,0,Offset[].class);

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (!canPlaceShape(row, col, offsets))
					continue;
				Offset[] positions = new Offset[offsets.length];
				for (int index = 0; index < offsets.length; index++) {
					positions[index] = new Offset(offsets[index].dx + row, offsets[index].dy + col);
				}
				result.add(positions);
			}
		}
		return result;
	}

	/**
	 * Same scan as enumeratePlacements but stops at the first fit.
	 */
	public boolean canPlaceAnywhere(Offset[] offsets) {
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (canPlaceShape(row, col, offsets))
					return true;
			}
		}
		return false;
	}

	private Array<BlockItem> getAllBlocks() {
		final Array<BlockItem> items = new Array(BlockItem.class);
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				BlockItem item = cells[row][col].item;
				if (item != null) {
					items.add(item);
				}
			}
		}
		return items;
	}
	private boolean hasAnyBlock() {
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				BlockItem item = cells[row][col].item;
				if (item != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Drag preview: while the drop spot is valid it shows a ghost of the piece on the board and
	 * marks the rows and columns the drop would complete.
	 */
	public void linkPieceView(BlockPiece piece) {
		if (canPlaceBlock(piece)) {
			
 			// The ghost is built once per piece, one view per piece cell, and reused for the rest
 			// of the drag.
 			if (piece.ghostNode == null) {
				piece.ghostNode = new BaseGame();
				phantomLayer.addChild(piece.ghostNode);
				for (int index = 0; index < piece.getCellCount(); index++) {
					BlockItem item = this.createBlockView(piece.getCellBlock(index));
					piece.ghostNode.addChild(item);
				}
			}
			
			// tempGrid is refilled from the real board on every call, so marks from an earlier
			// drop spot do not persist.
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					tempGrid[row][col].item = cells[row][col].item;
				}
			}

			piece.ghostNode.setVisible(true);
 			BaseGame[] items = piece.ghostNode.getChildren().items;
 			String colorKey=null;
			
	 		// Ghost views stand in for the piece's cells in tempGrid only; colorKey ends up as the
	 		// key of the last ghost view.
	 		for (int index = 0; index < piece.getCellCount(); index++) {
				BlockItem item = (BlockItem)items[index];
				int row = piece.getCellRow(index);
				int col = piece.getCellCol(index);
	 			Vector2 v=cellCenter(row,col);
	 			item.setPosition(v.x,v.y);
	 			item.setGridPos(row, col);
	 			colorKey=item.getColorKey();
				tempGrid[row][col].item = item ;
			}

			// Rows and columns that would be full get the piece's color mark; all others have
			// their marks cleared, so moving the piece updates the highlight.
			for (int row = 0; row < 8; row++) {
				if (isRowFull(tempGrid, row)) {
					for (int col = 0; col < 8; col++) {
						tempGrid[row][col].item.setRowMark(colorKey);
					}
				} else {
					for (int col = 0; col < 8; col++) {
						if(tempGrid[row][col].item!=null) {
							tempGrid[row][col].item.setRowMark(null);
						}
					}
				}
			}

			for (int col = 0; col < 8; col++) {
				if (isColumnFull(tempGrid, col)) {
					for (int row = 0; row < 8; row++) {
						tempGrid[row][col].item.setColMark(colorKey);
					}
				} else {
					for (int row = 0; row < 8; row++) {
						if(tempGrid[row][col].item!=null) {
							tempGrid[row][col].item.setColMark(null);
						}
					}
				}
			}
		} else if (piece.ghostNode != null) {
 			// When the spot is invalid, the ghost is hidden and every mark on the real board is
 			// cleared.
 			piece.ghostNode.setVisible(false);
 			for (int row = 0; row < 8; row++)
			{
				for (int col = 0; col < 8; col++)
				{
					if(cells[row][col].item!=null){
						cells[row][col].item.setRowMark(null);
						cells[row][col].item.setColMark(null);
					}
				}
			}
 		}
	}

	//key listener
	public void handleKeyCode(int keyCode) {

		if(keyCode==Keys.W) {
			gameOver(1);
		} else if(keyCode==Keys.Q) {
 			
			
		} else if(keyCode==Keys.I) {
 			lineScoreLayer.clearChildren();
			
 			showLineRate(1, 200,200);
			
		}
		
		
		// Number keys and Z, X, C load a tray of three pieces of one group via loadPreset.
		switch (keyCode) {
		case Keys.NUM_0: {
			loadPreset("b10|b10|b10");
			
			break;
		}

		case Keys.NUM_1: {
			loadPreset("b1|b1|b1");
			break;
		}
		case Keys.NUM_2: {
			loadPreset("b2|b2|b2");
			break;
		}
		case Keys.NUM_3: {
			loadPreset("b3|b3|b3");
			break;
		}
		case Keys.NUM_4: {
			loadPreset("b4|b4|b4");
			break;
		}
		case Keys.NUM_5: {
			loadPreset("b5|b5|b5");
			break;
		}
		case Keys.NUM_6: {
			loadPreset("b6|b6|b6");
			break;
		}
		case Keys.NUM_7: {
			loadPreset("b7|b7|b7");
			break;
		}
		case Keys.NUM_8: {
			loadPreset("b8|b8|b8");
			break;
		}
		case Keys.NUM_9: {
			loadPreset("b9|b9|b9");
			break;
		}
		case Keys.Z: {
			loadPreset("b11|b11|b11");
			break;
		}
		case Keys.X: {
			loadPreset("b12|b12|b12");
			break;
			
		}

		case Keys.C: {
			loadPreset("b13|b13|b13");
			break;
			
		}

			case Keys.E:
					realMoneyView.playEffect();
					break;
			case Keys.F:
				showBubbleHint();
				break;
			case Keys.G: {
				
			// G rebuilds the tray with the first two new pieces forced to fit the board.
			clearBlocks();
			fillBlocks(2);
			break;
		}

		}
	}

	/**
	 * Replaces the tray with the given encoded groups and saves it, so the preset survives a
	 * reload.
	 */
	public void loadPreset(String text) {
		clearBlocks();
		restoreBoardState(text);
		this.playerModel.stageGame.saveBlockGroups(this.encodeBlockGroups());
	}
	
	public void addBubbles(Array<GameData.BubbleEntry> list) {
		for(int i = 0;i < list.size;i++) {
			GameData.BubbleEntry item = list.get(i);
  			addBubble(item.xIndex,item.yIndex);

		}
 	}
	 
	/**
	 * Applies an undo: the board is redrawn from the saved cells, the tray is cleared if the step
	 * had used up the whole tray, the piece now in the undone step's slot is replaced by the
	 * undone piece, then candidates and hints are refreshed.
	 */
	private void applyStateUpdate(StageGame.BackStepResult result) {
		 
		if(result != null){
			
  			clearBoardViews();
 
			restoreCells(result.cellsStr);
			if(result.isGroupComplete) {
				clearBlocks();
			}
			
			if(!activeBlocks.isEmpty() && result.removedStep != null) {
				//移除groupslot的方块
				for(int i = 0 ;i < activeBlocks.size;i++) {
					BlockPiece p = activeBlocks.get(i);
					if(p != null) {
						if(p.slot==result.removedStep.groupSlot) {
 							removeBlock(p);
							break;
						}
					}
				}
			}
			 
 			addBlock(result.removedStep.blockStr,result.removedStep.groupSlot).showNow();

			updateScoreText(true);
			
			for(BlockPiece p : activeBlocks){
				p.refreshCandidates();
			}
			
			refreshHintBoxes();
			
			if(stageListener != null) {
				stageListener.onBackStep();
			}
		}
		refreshView();
 	}
 	
 	/**
 	 * Guide steps 0 and 1 lock placement to the target cell and show the finger; step 2 loads its
 	 * layout without locking or a finger; from step 3 on no layout is loaded.
 	 */
 	public void loadGuideStage() {
		 
		int step = playerModel.stageGame.getGuideStep();
		GuideStageMeta.GuideStageEntry stage = null;
  		guideActive = false;
  		if(step == 0) {
  			guideActive = true;
   			stage = gameMeta.m_guideMeta.stage1;
 		} else if(step== 1) {
 			guideActive = true;
  			stage = gameMeta.m_guideMeta.stage2;
  		} else if(step == 2) {
			stage = gameMeta.m_guideMeta.stage3;
		}
 
		 	if (guideHighlight != null) {
		 		guideHighlight.dispose();
				guideHighlight = null;
			}
		 	
  		// Loading a guide layout discards the current board and tray before placing the scripted
  		// blocks and pieces.
  		if(stage != null){
			
			clearBoardViews();
			
			clearBlocks();
   			
			updateScoreText(true);
 			
			updateStageProgress(true,false);
			
 			groupColorMap.put(stage.groupKey,"block_"+stage.colorKey);
			
			restoreCells(stage.blocks);
			restoreBoardState(stage.groups);
			
			
			
 			// The finger starts at the first tray piece's start point in stage coordinates, 5
 			// pixels up, and ends at the guide's end cell at a 114-pixel pitch.
 			BlockPiece p = activeBlocks.items[0];
			guideStartPos = blockGroupLayer.localToStage(p.startX,p.startY);
			guideStartPos.y-=5;
			guideEndPos = cellLayer.localToStage(stage.endX*114.0f,stage.endY*114.0f);
			
			guideX = stage.xIndex;
			guideY = stage.yIndex;
			if(step!=2) {
				if(fingerNode==null){
					fingerNode=guideLayer.addFinger("main/界面组件/手指");
					fingerNode.setScale(2f);
				}
				fingerNode.setVisible(true);
				if(step ==0 || step ==1) {
 					String imgName = "main/img/box_03";
 					if(step==0){
						imgName = "main/img/box_01";
					}
 					BaseGame box = gameManager.nodeFactory.createNode(imgName);
  					Vector2 v2=cellCenter(stage.xIndex,stage.yIndex);
  					box.setAnchor(0.5f,0.5f,true);
 					box.setPosition(v2);
 					box.setSize(118.0f,118.0f);
					// Step 1's box is shifted by 57 pixels on each axis and sized 232, about two
					// cells across; step 0's box covers the single target cell at 118.
					if(step==1){
							v2.x+=57.0f;
							v2.y+=57.0f;
							box.setPosition(v2);
							box.setSize(232.0f,232.0f);

 					}
 					cellLayer.addChild(box);
					box.setAlpha(0);
					// The highlight blinks forever, 0.05 s in, 1 s on, 0.05 s out, 1 s off, until
					// placeBlock or the next loadGuideStage disposes it.
					box.runTween(TweenBuilder.sequence(
					TweenBuilder.alphaTo(0.05f,1.0f),TweenBuilder.wait(1.0f),TweenBuilder.alphaTo(0.05f,0f),TweenBuilder.wait(1.0f)
					).setRepeat(-1));
					guideHighlight = box;

				}
				
				playGuideFingerAnim();
			}
			
			refreshView();
		}
 	 
 	}
	
	  
	/**
	 * Stage score held between gameOver and reviveBoard; 0 when no revive is pending.
	 */
	private int pendingReward = 0;
	/**
	 * Inclusive {startRow, startCol, endRow, endCol}: the 4x4 center block that reviveBoard
	 * clears.
	 */
	private int[] clearRange = new int[]{2, 2, 5, 5};
	/**
	 * Per placement, rowAnchors[row] holds the anchor column and colAnchors[col] the anchor row;
	 * -1 marks a line the piece does not touch.
	 */
	private int[] rowAnchors = new int[8];
	private int[] colAnchors = new int[8];
	private Tween lineSoundTween;
	 
	/**
	 * 0 while play continues, -1 after checkNoMoves finds no move; onRotateClick, refreshHintBoxes
	 * and placeBlock check it.
	 */
	private int boardState;
	 
 	@Override
	public void onUpdate(float delta) {
 		super.onUpdate(delta);
 		if(realMoneyView !=null) {
 			realMoneyView.update(delta);
 		}
 		if(rotateOn) {
 			// Advances one degree per update and wraps from 360 to 1.
 			rotateAngle=(rotateAngle%360)+1;
 	 		updateRotation(rotateAngle);

 		}
 	}
 	/**
 	 * Spins the arrow icons and offsets every tray piece by the same angle.
 	 */
 	private void updateRotation(float rotateAngle) {
 		for(BaseGame g:this.rotateArrows.getChildren()) {
 			if(g!=null) {
 				g.setRotation(rotateAngle);
 			}
 		}
 		for(BlockPiece p:this.activeBlocks.items) {
 			if(p!=null) {
 				p.setAngleOffset(rotateAngle);
 			}
 		} 
 	}
 	 

	/**
	 * Falls back to "Key:" plus the code when no common text exists for it.
	 */
	public PromptDialog showTipFor(ResultCode code) {
		String text = this.gameManager.getCommonText(code.toString());
		if(text.isEmpty()) {
			text = "Key:"+code.toString();
 		}
		return this.showTip(text);
		
	}
	/**
	 * Any previous tip is disposed first, so at most one tip is on screen.
	 */
	public PromptDialog showTip(String tip) {
		if(tipView != null) {
			tipView.dispose();
			tipView=null;
		}
		tipView = new PromptDialog(tip);
		this.addChild(tipView);
		return tipView;
	}
	
	

	/**
	 * For each button whose rule is active at the current stage, copies the red-dot flag into its
	 * "showRedot" state, which the click handlers read back.
	 */
	public void updateRedDots() {
		int nowLevel = this.playerModel.stageGame.getCurrentStage();

		if(RedDotRules.isRuleActive(2,nowLevel)) {
 			boolean isSpinRed = this.gameManager.redDots.spinRed.isShown();
			this.spinBtn.stateComp.setState("showRedot",isSpinRed?"yes":"no");
		}
		if(RedDotRules.isRuleActive(1,nowLevel) ) {
			boolean isScrathRed = this.gameManager.redDots.scratchRed.isShown();
			this.scratchBtn.stateComp.setState("showRedot", isScrathRed?"yes":"no");
		}

		
	}

	/**
	 * With the real-money switch off both buttons are hidden; otherwise each is bound to its rule
	 * (1 scratch, 2 spin) for the current stage.
	 */
	public void refreshRedDotVisibility() {
		if(!playerModel.stageGame.isRealMoneyEnabled()){
			scratchBtn.setVisible(false);
			spinBtn.setVisible(false);
			return;
		}
		int level = playerModel.stageGame.getCurrentStage();
		RedDotRules.bindDot(scratchBtn,1,level);
		RedDotRules.bindDot(spinBtn,2,level);
 	}
	
	
	void refreshView() {
	}


	/**
	 * A quarter of the tray width times 1.2; a 600-pixel tray gives 180.
	 */
	public float getLayerScale() {
	 	return blockGroupLayer.getWidth()/4.0f*1.2f;
	}
	/**
	 * Top-left of a cell on the 120-pixel pitch, unlike cellCenter, which adds 57 for the center.
	 */
	public float getCellX(int row) {
		return row *120.0f + 0.0f ;
	}
	public float getCellY(int col) {
		return col *120.0f + 0.0f ;
	}
 
}
