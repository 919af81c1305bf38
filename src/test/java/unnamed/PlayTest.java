/*
 * Tests for the play itself: the starting layout and button states; dragging with a ghost and a
 * line preview; placing or returning a piece; clearing full lines with score and rating; ending a
 * stage; the rating reward; and the pulsing hint boxes. Each test starts past the guide, sets the
 * tray and the board from strings of group ids and "row,col" cells, and checks the results on the
 * screen's cells, its nodes and the stage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.ui.BaseGame;
import com.ui.Sprite;

import org.junit.Test;

/** The main screen, dragging and placing, clearing and scoring, the stage's end and rating, hints. */
public class PlayTest extends ScreenCase {
    @Test
    public void theMainScreenShowsBoardPiecesScoresAndButtonsInTheirStates() {
        start("{guideStep:3}");
        assertEquals(3, pieces().size);
        for (String name : new String[]{"gridLayer", "cellLayer", "phantomLayer", "effectLayer", "lineScoreLayer",
                "m_btnSetting"})
            assertTrue(name, node(name).isVisible());
        assertEquals("main/img/board", image(node("gridLayer")));
        assertEquals("0", text(node("scoreText")));
        assertEquals("1", text(node("stageIndex", "title")));
        assertEquals("Target: 200", text(node("topNode", "targetScore", "title")));
        // The progress tween is 0 because no points have been scored towards the target yet.
        assertEquals(0, node("stageProgress").getTweenValue(), 0);
        BaseGame rotate = node("rotateBtn");
        assertEquals("inFree", rotate.stateComp.getState("state"));
        assertEquals("close", rotate.stateComp.getState("switch"));
        assertEquals("the config's free rotations", "3", text(rotate.findNode("title_count")));
        for (String name : new String[]{"scratchBtn", "spinBtn"}) {
            assertTrue(node(name).isVisible());
            assertEquals("yes", node(name).stateComp.getState("lock"));
            assertEquals("no", node(name).stateComp.getState("showRedot"));
        }
        assertFalse("no test mode", node("testBtn").isVisible());
    }

    @Test
    public void aDraggedPieceShowsItsGhostAndLinesAndIsPlacedOnFreeCellsOrGoesBack() {
        start("{guideStep:3}");
        tray("b1|b1|b2");
        // Row 0 is filled from column 1 to column 7, so a one-cell b1 held at (0,0) would complete
        // it. Cells set by board show block_1 until a preview recolours them.
        board("0,1|0,2|0,3|0,4|0,5|0,6|0,7");
        BlockPiece piece = pieces().get(0);
        drag(piece, 0, 0, false);
        assertTrue(piece.ghostNode.isVisible());
        assertEquals("the row it completes takes its colour", "main/img/block_" + piece.getColorId(),
                image(screen().cells[0][5].item));
        // Holding the piece at (1,1) completes nothing, so the row goes back to block_1.
        drag(piece, 1, 1, false);
        assertEquals("main/img/block_1", image(screen().cells[0][5].item));
        // (0,1) is taken, so the release fails: the piece returns to its start x and its ghost is
        // hidden.
        drag(piece, 0, 1, true);
        gdx.frames(20);
        assertFalse("taken: it went back", piece.disposed);
        assertEquals(piece.startX, piece.getX(), 0.01f);
        assertFalse(piece.ghostNode.isVisible());
        // (5,5) is free, so the piece is disposed and its block fills cells[5][5].
        drag(piece, 5, 5, true);
        assertTrue(piece.disposed);
        assertNotNull(screen().cells[5][5].item);
        // The other two pieces go to (6,6) and (2,2). b2 at (2,2) also fills (3,2), so b2 is two
        // cells tall. Emptying the tray deals three new pieces, and the first of them has
        // somewhere to go.
        drag(pieces().get(0), 6, 6, true);
        drag(pieces().get(0), 2, 2, true);
        assertNotNull(screen().cells[3][2].item);
        Array<BlockPiece> refill = pieces();
        assertEquals(3, refill.size);
        assertTrue("the first new piece fits", refill.get(0).candidates.size > 0);
    }

    @Test
    public void fullLinesClearWithEffectsAndTheScoreCountsUpWithTheLineScoreAndRating() {
        start("{guideStep:3,stageIndex:3,totalScore:500,roundState:1,stageState:1}");
        tray("b1|b1|b1");
        // Row 0 from column 1 and column 0 from row 1 are full, leaving only (0,0). One b1 there
        // completes two lines at once: 500 + 10 for the cell + 250 for the two lines = 760.
        board("0,1|0,2|0,3|0,4|0,5|0,6|0,7|1,0|2,0|3,0|4,0|5,0|6,0|7,0");
        drag(pieces().get(0), 0, 0, true);
        assertEquals("10 + the score of 2 lines", 760, stage().getTotalScore());
        // Both lines are emptied in the model at once, before any effect frames run.
        for (int i = 0; i < 8; i++) {
            assertNull(screen().cells[0][i].item);
            assertNull(screen().cells[i][0].item);
        }
        gdx.frames(20);
        assertTrue("clear effects", node("effectLayer").getChildren().size > 0);
        gdx.frames(40);
        // At frame 60 the score text is still counting up, strictly between 500 and 760; by frame
        // 120 it reads 760.
        int shown = Integer.parseInt(text(node("scoreText")));
        assertTrue("counting up: " + shown, shown > 500 && shown < 760);
        assertEquals("250", text(node("lineScoreLayer").getChildren().first().findNode("fullLineScoreText")));
        // The last child of lineScoreLayer is the rating Sprite, added after the line-score label.
        assertTrue("the rating", node("lineScoreLayer").getChildren().peek() instanceof Sprite);
        gdx.frames(60);
        assertEquals("760", text(node("scoreText")));
        // 260 is the points gained since the starting 500.
        assertEquals(260 / 400f, node("stageProgress").getTweenValue(), 1e-4);
        assertTrue("the line cells are gone", node("cellLayer").getChildren().isEmpty());
    }

    @Test
    public void theTargetReachedWithALineOpensTheStagesEndAndClosingItStartsTheNext() {
        start("{guideStep:3}");
        tray("b1|b1|b1");
        board("0,1|0,2|0,3|0,4|0,5|0,6|0,7|1,0|2,0|3,0|4,0|5,0|6,0|7,0");
        // At stage 1 the target is 200, so the 260 from the two-line drop passes it; the two
        // bubbles added here must be gone once stage 2 begins.
        gdx.run(() -> {
            screen().addBubble(3, 3);
            screen().addBubble(4, 4);
        });
        drag(pieces().get(0), 0, 0, true);
        gdx.frames(2);
        BaseGame popup = dialog();
        assertTrue(popup instanceof StageFinishPopup);
        assertEquals("Level 1 complete!", text(((StageFinishPopup) popup).contentView.findNode("caption")));
        assertTrue(stage().isStageFinished());
        // next disposes the popup and clears the finished flag at once; 60 frames later the screen
        // shows stage 2 and target 500.
        tap(((StageFinishPopup) popup).contentView.findNode("nextBtn"));
        assertTrue(popup.disposed);
        assertFalse(stage().isStageFinished());
        gdx.frames(60);
        assertEquals("2", text(node("stageIndex", "title")));
        assertEquals("Target: 500", text(node("topNode", "targetScore", "title")));
        for (BaseGame child : node("cellLayer").getChildren())
            assertFalse("the bubbles are gone", child instanceof RedBubble);
    }

    @Test
    public void fiveStarsAtLevelFourBringTheScoreRewardOnceOnReturn() {
        // At stageIndex 3 the same two-line drop ends the stage; after next, 150 frames bring up
        // the RewardPopup, where five stars are tapped.
        start("{guideStep:3,stageIndex:3,totalScore:700}");
        tray("b1|b1|b1");
        board("0,1|0,2|0,3|0,4|0,5|0,6|0,7|1,0|2,0|3,0|4,0|5,0|6,0|7,0");
        drag(pieces().get(0), 0, 0, true);
        gdx.frames(2);
        tap(((StageFinishPopup) dialog()).contentView.findNode("nextBtn"));
        gdx.frames(150);
        tap(((RewardPopup) dialog()).contentView.findNode("star5"));
        // Two pause and resume rounds still count the score reward only once.
        for (int i = 0; i < 2; i++) {
            gdx.run(main::pause);
            gdx.run(main::resume);
            gdx.frames(20);
        }
        assertEquals(1, sdk.scoreRewards);
    }

    @Test
    public void hintBoxesPulseWhenExactlyOneMoveIsLeft() {
        start("{guideStep:3}");
        tray("b1|b11|b11");
        // allBut fills every cell except the listed ones: a 2x2 hole at the corner, a 3x3 hole
        // from (2,2) to (4,4), the lone (5,5) and a 2x2 hole at (6,6). b1 then takes (0,0).
        board(allBut("0,0|0,1|1,0|1,1|2,2|2,3|2,4|3,2|3,3|3,4|4,2|4,3|4,4|5,5|6,6|6,7|7,6|7,7"));
        drag(pieces().get(0), 0, 0, true);
        Array<BaseGame> boxes = new Array<>();
        for (BaseGame child : node("cellLayer").getChildren()) {
            if (child instanceof Sprite)
                boxes.add(child);
        }
        // Nine hint boxes appear, and they cover the 3x3 hole.
        assertEquals("the 3x3 hole", 9, boxes.size);
        // Alpha is above 0.9 at frame 30 and below 0.5 by frame 75.
        gdx.frames(30);
        float alpha = boxes.first().getAlpha();
        gdx.frames(45);
        assertTrue("pulsing", alpha > 0.9f && boxes.first().getAlpha() < 0.5f);
    }
}
