/*
 * Screen tests for the guide, red bubbles, the top money view and saving across a restart. Each
 * test calls start with a state string (null for a new player), seeds the tray and board through
 * the tray and board helpers, moves pieces with drag and lets the game run with gdx.frames. It
 * then checks screen nodes, the stage and the actions recorded on sdk. The bubble helper reads the
 * cell layer anew on every call, because bubbles come and go with their cells.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.mivinex.sdk.TaskActionType;
import com.ui.BaseGame;
import com.ui.Sprite;

import org.junit.Test;

/** The guide, red bubbles and the money view, quitting and starting again. */
public class GuideSaveTest extends ScreenCase {
    /** A stage that has had its bubble's steps: the next placement may bring the bubble. */
    static final String BUBBLE_DUE = "{guideStep:3,roundState:1,stageState:1,stageStep:5,stageShowBubbleStep:2}";

    /**
     * Returns the first RedBubble among the cell layer's children, or null when the board has
     * none. Callers read it again after every change, because clearing a cell disposes its bubble.
     */
    RedBubble bubble() {
        for (BaseGame child : node("cellLayer").getChildren())
            if (child instanceof RedBubble)
                return (RedBubble) child;
        return null;
    }

    @Test
    public void aNewPlayerIsGuidedThroughThreeStepsWithTheFingerAndOnlyTheTargetTakesThePiece() {
        // A null state is a new player: the finger is shown and the tray holds the fixed guide
        // piece b1.
        start(null);
        BaseGame finger = node("guideLayer").getChildren().first();
        assertTrue(finger.isVisible());
        assertNotNull(finger.findNode("m_point"));
        BlockPiece piece = pieces().get(0);
        assertEquals("b1", piece.getGroupId());
        // (0,0) is free but is not the guide's target, so the drop is refused: after 20 frames the
        // piece is still alive and the finger shows again.
        drag(piece, 0, 0, true);
        gdx.frames(20);
        assertFalse("a free cell off the target", piece.disposed);
        assertTrue("the finger shows the way again", finger.isVisible());
        // (3,3) is the target; taking it moves the guide to step 1, and the 125 frames let the
        // next guide piece, b10, arrive.
        drag(piece, 3, 3, true);
        assertEquals(1, stage().getGuideStep());
        gdx.frames(125);
        assertEquals("b10", pieces().get(0).getGroupId());
        assertTrue(finger.isVisible());
        // Counts the box_03 sprites in the cell layer; exactly one of them marks where the guide
        // wants b10.
        int boxes = 0;
        for (BaseGame child : node("cellLayer").getChildren())
            boxes += child instanceof Sprite && "main/img/box_03".equals(image(child)) ? 1 : 0;
        assertEquals("the target's box", 1, boxes);
        // The second guided drop reaches step 2. After it the tray refills to three, the finger
        // hides and a StageFinishPopup is open.
        drag(pieces().get(0), 3, 3, true);
        assertEquals(2, stage().getGuideStep());
        gdx.frames(125);
        assertEquals(3, pieces().size);
        assertFalse(finger.isVisible());
        tap(((StageFinishPopup) dialog()).contentView.findNode("nextBtn"));
        // Only a placement after the popup's next button moves the guide to 3, the step that
        // ordinary play starts from in the other tests.
        drag(pieces().get(0), 3, 3, true);
        assertEquals("play", 3, stage().getGuideStep());
    }

    @Test
    public void aRedBubbleComesOnABlockGoesWithItsCellAndTappedGivesGoldAndTheMoneyShows() {
        // BUBBLE_DUE puts the stage where the next placement brings a bubble, so b1 at (0,0) gets
        // one on that cell and AddRedBubble is recorded.
        start(BUBBLE_DUE);
        tray("b1|b1|b1");
        drag(pieces().get(0), 0, 0, true);
        RedBubble bubble = bubble();
        assertEquals(0, bubble.getRow());
        assertTrue(stage().hasBubbleAt(0, 0));
        assertNotNull(sdk.actions.get(TaskActionType.AddRedBubble));
        // Column 0 is filled from row 1 to row 6, so b1 at (7,0) completes it; the clear takes the
        // bubble's cell, and the bubble is disposed within 60 frames.
        board("1,0|2,0|3,0|4,0|5,0|6,0");
        drag(pieces().get(0), 7, 0, true);
        gdx.frames(60);
        assertTrue(bubble.disposed);
        assertFalse(stage().hasBubbleAt(0, 0));

        // After another placement and key F, bubble() finds a bubble again. Tapping it records
        // ClickRedBubble with 500 gold, which reaches the stage's gold one frame later.
        drag(pieces().get(0), 4, 4, true);
        key(Input.Keys.F);
        tap(bubble());
        assertEquals("rule 1's bubble gold", 500L, sdk.actions.get(TaskActionType.ClickRedBubble).get("gold"));
        gdx.frames(1);
        assertEquals(500, stage().getGold().toLong());

        // 12345 test coins show as $1.23, on the same scale as the debug coin button, where 10000
        // coins show as $1.00.
        gdx.run(() -> game().recordTaskAction(TaskActionType.AddTestCoin, 12345L));
        gdx.frames(70);
        gdx.frames(60);
        assertEquals("$1.23", text(node("topNode", "realMoney", "amount")));
    }

    @Test
    public void quittingAndStartingAgainBringsBackTheBoardPiecesScoreStageAndBubbles() {
        // From BUBBLE_DUE, b1 and then b10 leave b2 alone in slot 2, a bubble at (0,0) and a score
        // of 50. The cells and round history are encoded before the restart so the restored screen
        // can be compared with them.
        start(BUBBLE_DUE);
        tray("b1|b10|b2");
        drag(pieces().get(0), 0, 0, true);
        drag(pieces().get(0), 4, 4, true);
        String cells = StageGame.encodeCells(screen().cells), steps = stage().encodeRoundHistory();
        restart();
        assertEquals(cells, StageGame.encodeCells(screen().cells));
        assertEquals(steps, stage().encodeRoundHistory());
        assertEquals(1, pieces().size);
        assertEquals("b2", pieces().get(0).getGroupId());
        assertEquals(2, pieces().get(0).slot);
        assertEquals("50", text(node("scoreText")));
        assertEquals("1", text(node("stageIndex", "title")));
        // Row and column are both non-negative, so a sum of 0 means the bubble is back at (0,0).
        assertEquals(0, bubble().getRow() + bubble().getCol());
    }
}
