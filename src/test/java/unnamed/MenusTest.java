/*
 * Tests for the settings dialog, the scratch and spin features, the test-mode debug dialog and the
 * debug keys; each starts past the guide with guideStep 3. Settings are checked again after a
 * restart to show that they persist. Locked or empty actions are read back through the prompt tip.
 * The tip and in helpers find the newest open PromptDialog, and a named node inside a GameDialog's
 * content view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.mivinex.master.DebugDialog;
import com.mivinex.master.PromptDialog;
import com.mivinex.sdk.TaskActionType;
import com.ui.BaseGame;
import com.ui.ScrollableList;

import org.junit.Test;

/** Settings, scratch and spin, test mode and the debug keys. */
public class MenusTest extends ScreenCase {
    /**
     * Scans all screen children and keeps the last PromptDialog that is not disposed, so a tip
     * from an earlier tap that has already closed is skipped. With no tip open, tip stays null and
     * the call throws NullPointerException.
     */
    String tip() {
        PromptDialog tip = null;
        for (BaseGame child : screen().getChildren())
            tip = child instanceof PromptDialog && !child.disposed ? (PromptDialog) child : tip;
        return text(tip.contentView.findNode("title"));
    }

    /**
     * Casts to GameDialog, so a dialog of any other type fails with ClassCastException.
     */
    BaseGame in(BaseGame dialog, String name) {
        return ((GameDialog) dialog).contentView.findNode(name);
    }

    @Test
    public void soundMusicAndLanguageAreKeptAndTextsFollowTheLanguage() {
        start("{guideStep:3}");
        tap(node("m_btnSetting"));
        BaseGame settings = dialog();
        // Each switch is tapped once from its starting state; sound then reads off, and after the
        // restart both flags in game().settings are false.
        tap(in(settings, "soundBtn"));
        tap(in(settings, "musicBtn"));
        assertEquals("off", in(settings, "soundBtn").stateComp.getState("switch"));
        // Item 1 of the language list gives French here, and the caption changes at once, without
        // reopening the dialog.
        tap(((ScrollableList) in(settings, "langList")).getItems().get(1).findNode("btn"));
        assertEquals("Paramètres", text(in(settings, "caption")));
        tap(in(settings, "closeBtn"));
        restart();
        assertFalse(game().settings.soundEnabled);
        assertFalse(game().settings.musicEnabled);
        assertEquals("fr", game().getLanguage());
        // With nothing placed, the back button only shows a tip, which is now in French as well.
        tap(node("backBtn"));
        assertEquals("Rien à annuler", tip());
        tap(node("m_btnSetting"));
        assertEquals("Paramètres", text(in(dialog(), "caption")));
        assertEquals("off", in(dialog(), "musicBtn").stateComp.getState("switch"));
    }

    @Test
    public void scratchAndSpinOpenAtTheirStagesWithRedDotsUntilClicked() {
        // At stage 1 both buttons are locked, and tapping them shows the unlock tips: 2 levels for
        // scratch, 4 for spin.
        start("{guideStep:3}");
        tap(node("scratchBtn"));
        assertEquals("Open after 2 levels.", tip());
        tap(node("spinBtn"));
        assertEquals("Open after 4 levels.", tip());

        // Starting again at stageIndex 5 unlocks both buttons with red dots. The scratch card
        // stops the game system while it is open, and revealing the card gives at least 500 gold.
        start("{guideStep:3,stageIndex:5,totalScore:2000}");
        BaseGame scratch = node("scratchBtn"), spin = node("spinBtn");
        assertEquals("no", scratch.stateComp.getState("lock"));
        assertEquals("yes", scratch.stateComp.getState("showRedot"));
        tap(scratch);
        BaseGame card = dialog();
        assertTrue(card instanceof ScratchDialog);
        assertFalse("the clock stops", game().gameSystem.isRunning());
        tap(in(card, "card"));
        assertTrue(in(card, "prize").isVisible());
        assertTrue(stage().getGold().toLong() >= 500);
        tap(in(card, "closeBtn"));
        assertTrue(game().gameSystem.isRunning());
        // 65 frames after closing, the scratch dot is gone, while spin keeps its dot until spin is
        // used too.
        gdx.frames(65);
        assertEquals("no", scratch.stateComp.getState("showRedot"));
        assertEquals("yes", spin.stateComp.getState("showRedot"));

        tap(spin);
        BaseGame wheel = dialog();
        // The wheel turns for more than 60 frames: the prize is still hidden at that point and is
        // shown by frame 125.
        tap(in(wheel, "spinBtn"));
        gdx.frames(60);
        assertFalse(in(wheel, "prize").isVisible());
        gdx.frames(65);
        assertTrue(in(wheel, "prize").isVisible());
        tap(in(wheel, "closeBtn"));
        gdx.frames(65);
        assertEquals("no", spin.stateComp.getState("showRedot"));
    }

    @Test
    public void testModeShowsTheDebugDialogAndTheDebugKeysDoWhatTheySay() {
        // The flag is read when start runs; it is cleared straight after, so screens started later
        // in the same JVM come up without test mode.
        System.setProperty("flag.testmode", "true");
        start("{guideStep:3}");
        System.clearProperty("flag.testmode");
        tap(node("testBtn"));
        BaseGame debug = dialog();
        assertTrue(debug instanceof DebugDialog);
        // The coin button records AddTestCoin of 10000, which the money view shows as $1.00 once
        // it has counted up.
        tap(in(debug, "coinBtn"));
        assertEquals(10000L, sdk.actions.get(TaskActionType.AddTestCoin).get("testCoin"));
        gdx.frames(1);
        gdx.frames(50);
        assertEquals("the SDK's cash shows", "$1.00", text(node("topNode", "realMoney", "amount")));
        tap(in(debug, "closeBtn"));

        // Key 1 turns all three tray pieces into b1; Z then sets the third piece to b11.
        key(Input.Keys.NUM_1);
        for (BlockPiece piece : pieces())
            assertEquals("b1", piece.getGroupId());
        key(Input.Keys.Z);
        assertEquals("b11", pieces().get(2).getGroupId());
        BlockPiece before = pieces().get(0);
        // G deals a new tray, disposing the old pieces; E plays the money effect, which scales the
        // money view above 1.
        key(Input.Keys.G);
        assertTrue(before.disposed);
        assertEquals(3, pieces().size);
        key(Input.Keys.E);
        gdx.frames(5);
        assertTrue("the money effect", node("topNode", "realMoney").getScale() > 1);

        // T toggles the clock: game time stays the same over 70 frames while paused, and grows
        // after the second press.
        key(Input.Keys.T);
        int time = stage().getGameTime();
        gdx.frames(70);
        assertEquals("paused", time, stage().getGameTime());
        key(Input.Keys.T);
        gdx.frames(70);
        assertTrue(stage().getGameTime() > time);

        // W leads to game over within 150 frames. F5 builds a new screen and disposes the old one,
        // so the loop waits until screen() returns a different, non-null screen.
        key(Input.Keys.W);
        gdx.frames(150);
        assertTrue(dialog() instanceof GameOverPanel);
        GameScreen old = screen();
        key(Input.Keys.F5);
        gdx.framesUntil(() -> screen() != null && screen() != old);
        assertNotSame(old, screen());
        assertTrue(old.disposed);
    }
}
