/*
 * Tests for what rescues a player: game over when no piece fits, then a restart or a revive by
 * video; rotate mode, its free count and the video that refills it; and the single undo per level.
 * loseWithTheLastPiece builds a board the last tray pieces cannot use, checks the greying and
 * returns the game-over panel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivinex.master.PromptDialog;
import com.mivinex.sdk.TaskActionType;
import com.ui.BaseGame;

import org.junit.Test;

/** No move left, rotate mode, undo. */
public class RescueTest extends ScreenCase {
    /** A board whose holes, on a checkerboard, take no 2x2 piece; a piece goes in (0,0). */
    GameOverPanel loseWithTheLastPiece() {
        tray("b1|b10|b10");
        StringBuilder holes = new StringBuilder();
        // Every even index i from 0 to 62 makes a hole at row i/8, column i%8, shifted by one on
        // odd rows. For example, i=8 gives (1,1) and i=10 gives (1,3). That makes 32 holes in a
        // checkerboard, (0,0) among them.
        for (int i = 0; i < 64; i += 2)
            holes.append(i / 8).append(',').append(i % 8 + i / 8 % 2).append('|');
        board(allBut(holes.toString()));
        // b1 takes (0,0), leaving 31 holes and 64-31=33 filled cells. Neither b10 can be placed,
        // so every block turns into a gary_block and the pieces dim to half alpha.
        drag(pieces().get(0), 0, 0, true);
        int greys = 0;
        for (BaseGame child : node("cellLayer").getChildren())
            greys += "gary_block".equals(child.getName()) ? 1 : 0;
        assertEquals("the board greys", 33, greys);
        assertEquals("the pieces too", 0.5f, pieces().get(0).getAlpha(), 0);
        // 180 frames cover the greying before the panel opens; the cast fails if some other dialog
        // is on top.
        gdx.frames(180);
        return (GameOverPanel) dialog();
    }

    @Test
    public void noMoveLeftShowsTheProgressAndRestartClearsOrAVideoRevives() {
        // The stage score of 150 plus 10 for b1 gives Score 160. Failing takes the stage's points
        // back, so the total and the progress both fall to 0.
        start("{guideStep:3,roundState:1,stageState:1,stageScore:150,totalScore:150}");
        GameOverPanel panel = loseWithTheLastPiece();
        assertEquals("Score 160", text(panel.contentView.findNode("scoreText")));
        assertEquals("the progress falls to what failing leaves", 0,
                panel.contentView.findNode("progress").getTweenValue(), 0);
        assertEquals(0, stage().getTotalScore());
        tap(panel.contentView.findNode("restartBtn"));
        assertTrue(panel.disposed);
        assertTrue(node("cellLayer").getChildren().isEmpty());
        assertEquals(3, pieces().size);

        // The second round gets its 150 back through addScore, so it loses again at 160.
        gdx.run(() -> stage().addScore(150, 0));
        panel = loseWithTheLastPiece();
        // Reviving records ReLiveStart, empties the block from (2,2) to (5,5) but keeps (0,1),
        // brings the total back to 160 and deals three pieces, the first with somewhere to go.
        tap(panel.contentView.findNode("reviveBtn"));
        gdx.frames(2);
        assertTrue(panel.disposed);
        assertNotNull(sdk.actions.get(TaskActionType.ReLiveStart));
        for (int i = 2; i <= 5; i++)
            for (int j = 2; j <= 5; j++)
                assertNull(screen().cells[i][j].item);
        assertNotNull(screen().cells[0][1].item);
        assertEquals("the stage score back", 160, stage().getTotalScore());
        assertEquals(3, pieces().size);
        assertTrue(pieces().get(0).candidates.size > 0);
    }

    @Test
    public void rotateModeTurnsPiecesAndAPlacedTurnedPieceCostsOneThenAVideoGivesTwo() {
        start("{guideStep:3}");
        tray("b2|b4|b10");
        BaseGame rotate = node("rotateBtn");
        // Entering rotate mode records RotateEnter with type 1. Tapping a tray piece then turns
        // it: b2 becomes b3 and keeps b2 as its target group, while the square b10 stays as it is.
        tap(rotate);
        assertEquals("open", rotate.stateComp.getState("switch"));
        assertEquals(1, sdk.actions.get(TaskActionType.RotateEnter).get("rotate_enterType"));
        tap(pieces().get(0));
        BlockPiece turned = pieces().get(0);
        assertEquals("b3", turned.getGroupId());
        assertEquals("b2", turned.getTargetGroupId());
        tap(pieces().get(2));
        assertEquals("a square does not turn", "b10", pieces().get(2).getGroupId());
        // b3 at (4,4) fills (4,5), so it lies across. Placing it spends one of the three free
        // turns, recorded as todayCostRotate 1 and shown as 2.
        drag(turned, 4, 4, true);
        assertNotNull(screen().cells[4][5].item);
        assertEquals(2, stage().getTodayFreeRotateCount());
        assertEquals(1, sdk.actions.get(TaskActionType.RotateCountCost).get("todayCostRotate"));
        assertEquals("2", text(rotate.findNode("title_count")));

        // The last free rotation spent on a placed turned piece ends rotate mode.
        gdx.run(() -> stage().addFreeRotateCount(-1));
        tap(pieces().get(0));
        drag(pieces().get(0), 0, 0, true);
        assertEquals(0, stage().getTodayFreeRotateCount());
        // With no free turns left, the rotate button opens RotateLockedDialog. Its video gives two
        // turns and leaves the mode open in its free state.
        tap(rotate);
        RotateLockedDialog locked = (RotateLockedDialog) dialog();
        tap(locked.contentView.findNode("watchBtn"));
        gdx.frames(2);
        assertTrue(locked.disposed);
        assertEquals(2, stage().getTodayFreeRotateCount());
        assertEquals("inFree", rotate.stateComp.getState("state"));
        assertEquals("open", rotate.stateComp.getState("switch"));

        // A piece that fits only turned twice keeps the game going.
        tray("b12|b12|b12");
        // Only (6,4), (5,5) and (6,5) are free. Because checkNoMoves counts turned shapes, b12
        // still fits there and no cell turns grey.
        board(allBut("6,4|5,5|6,5"));
        gdx.run(() -> screen().checkNoMoves(0));
        for (BaseGame child : node("cellLayer").getChildren())
            assertFalse("no game over", "gary_block".equals(child.getName()));
    }

    @Test
    public void anUndoByVideoPutsTheBoardAndThePieceBackOncePerLevel() {
        // Past the guide at stageIndex 4, b1 goes to (0,0) and b2 to (3,3), filling (3,3) and
        // (4,3).
        start("{guideStep:3,stageIndex:4,totalScore:900}");
        tray("b1|b2|b10");
        drag(pieces().get(0), 0, 0, true);
        drag(pieces().get(0), 3, 3, true);
        assertNotNull(screen().cells[4][3].item);
        // The undo takes back only the last placement: b2 returns to the tray at slot 1, its old
        // place, while b1 stays at (0,0).
        tap(node("backBtn"));
        gdx.frames(2);
        assertNull(screen().cells[3][3].item);
        assertNull(screen().cells[4][3].item);
        assertNotNull(screen().cells[0][0].item);
        assertEquals(2, pieces().size);
        assertEquals("b2", pieces().get(0).getGroupId());
        assertEquals(1, pieces().get(0).slot);

        // A second undo in the same level only shows a tip. Unlike MenusTest's tip helper, this
        // loop keeps the last PromptDialog even if it is disposed.
        tap(node("backBtn"));
        PromptDialog tip = null;
        for (BaseGame child : screen().getChildren())
            tip = child instanceof PromptDialog ? (PromptDialog) child : tip;
        assertEquals("One undo per level", text(tip.contentView.findNode("title")));
    }
}
