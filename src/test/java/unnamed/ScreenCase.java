/*
 * Drives one GameApplication, made once per test class by the GdxTestSupport class rule around a
 * RecordingSdk, by feeding touches, drags and keys to its game context inside gdx.run and then
 * stepping frames so the game can react. start wipes every kept preference store, seeds GameData
 * with the save, resets the SDK record and recreates the app, while restart recreates it over
 * whatever is kept. Stage points become window pixels by the ratio of window width to world width.
 * Other helpers read the current screen, its nodes, the open dialog, the tray pieces and private
 * label and image fields, or load board cells and tray presets straight into the screen.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.mivinex.master.GameApplication;
import com.mivinex.master.GameContext;
import com.mivinex.sdk.TaskActionType;
import com.ui.BaseGame;
import com.ui.GdxTestSupport;

import org.junit.ClassRule;

import crazy.puzzle.DesktopSdk;

/**
 * The game as the desktop start runs it, in a window, played through GameApp's input: touches at
 * window pixels, keys, frames. Each test starts it afresh from a save (libGDX JSON of
 * com.jsonmeta.GameData, or null for a new player).
 */
public abstract class ScreenCase {
    /** The desktop SDK, recording the task actions and counting the score rewards that reach it. */
    static class RecordingSdk extends DesktopSdk {
        /**
         * Holds the last parameters per task action type: a repeated action overwrites the earlier
         * entry, so only its latest call is kept.
         */
        final ObjectMap<TaskActionType, ObjectMap<String, Object>> actions = new ObjectMap<>();
        /**
         * Counts calls since the last start, which resets it along with actions.
         */
        int scoreRewards;

        @Override
        public void showScoreReward(int level, long gold) {
            scoreRewards++;
            super.showScoreReward(level, gold);
        }

        @Override
        public void onTaskAction(TaskActionType action, ObjectMap<String, Object> param) {
            actions.put(action, param);
            super.onTaskAction(action, param);
        }
    }

    /**
     * Static because the class rule's factory needs it before any test instance exists, so every
     * test of the class shares it and start clears its record.
     */
    static final RecordingSdk sdk = new RecordingSdk();
    @ClassRule
    public static final GdxTestSupport gdx = new GdxTestSupport(() -> new GameApplication(sdk));
    /**
     * Every test instance gets the same app object from the rule, so state carries from test to
     * test until start wipes it.
     */
    final GameApplication main = (GameApplication) gdx.app;

    /** Starts the game on the save, with no settings kept, and waits for the game screen. */
    void start(String save) {
        gdx.run(() -> {
            // Disposing first lets create build the game again from the cleared stores, as at a
            // fresh launch.
            main.dispose();
            // Clears every listed store, the DesktopSdk cash included, so no earlier test's
            // progress or settings leak in; GameData is refilled just below when a save is given.
            for (String name : new String[]{"GameData", "SoleData", "GamePrefs", "RedDots", "CommonSetting", "DesktopSdk"})
                Gdx.app.getPreferences(name).clear();
            if (save != null)
                Gdx.app.getPreferences("GameData").putString("data", save);
            // The record is reset before create, so actions fired during start-up count for this
            // test.
            sdk.actions.clear();
            sdk.scoreRewards = 0;
            main.create();
        });
        gdx.framesUntil(() -> screen() != null);
        gdx.frames(2);
    }

    /** Quits and starts again on what is kept. */
    void restart() {
        gdx.run(() -> {
            // pause runs before dispose, as in the libGDX lifecycle on quit, so anything the game
            // writes on pause is in place when create reads the kept data; nothing is cleared
            // here.
            main.pause();
            main.dispose();
            main.create();
        });
        gdx.framesUntil(() -> screen() != null);
        gdx.frames(2);
    }

    GameContext game() {
        return main.game;
    }

    GameScreen screen() {
        // Throws ClassCastException while the current scene is anything but a GameScreen.
        return (GameScreen) main.game.getCurrentScene();
    }

    StageGame stage() {
        return main.game.playerModel.stageGame;
    }

    BaseGame node(String... names) {
        return screen().findNode(names);
    }

    /** The dialog open over the screen, or null. */
    BaseGame dialog() {
        // Takes the screen's last child as the dialog layer and its last child as the topmost
        // dialog; libGDX's Array.peek throws if the screen has no children at all.
        Array<BaseGame> open = screen().getChildren().peek().getChildren();
        return open.isEmpty() ? null : open.peek();
    }

    /** The pieces in the tray, by slot. */
    Array<BlockPiece> pieces() {
        Array<BlockPiece> pieces = new Array<>();
        // Only BlockPiece children count; any other node in blockGroupLayer is skipped.
        for (BaseGame child : node("blockGroupLayer").getChildren()) {
            if (child instanceof BlockPiece)
                pieces.add((BlockPiece) child);
        }
        // Sorted because child order need not follow slots: children with slots 2, 0 and 1 come
        // back as 0, 1, 2.
        pieces.sort((a, b) -> a.slot - b.slot);
        return pieces;
    }

    private int[] window(Vector2 world) {
        // One scale for both axes, taken from widths alone: a 720-wide world in a 360-pixel window
        // gives 0.5, so stage point (100, 300) becomes pixel (50, 150); no y flip or offset is
        // applied.
        float scale = Gdx.graphics.getWidth() / main.game.getWorldWidth();
        return new int[]{Math.round(world.x * scale), Math.round(world.y * scale)};
    }

    void tap(BaseGame node) {
        gdx.run(() -> {
            // Presses and releases at the node's centre with pointer 0 and button 0, then one
            // frame runs for the game to react.
            int[] at = window(node.localToStage(node.getWidth() / 2, node.getHeight() / 2));
            main.game.touchDown(at[0], at[1], 0, 0);
            main.game.touchUp(at[0], at[1], 0, 0);
        });
        gdx.frames(1);
    }

    void key(int keycode) {
        // Only keyUp is sent, so code that reacts to keyDown never sees this key.
        gdx.run(() -> main.game.keyUp(keycode));
        gdx.frames(1);
    }

    /** Lifts the piece and drags it until its origin is over the cell; drops it when asked. */
    void drag(BlockPiece piece, int row, int col, boolean drop) {
        gdx.run(() -> {
            int[] at = window(piece.localToStage(piece.getWidth() / 2, piece.getHeight() / 2));
            main.game.touchDown(at[0], at[1], 0, 0);
            // Row sets x and col sets y, 120 units a cell plus 57 toward its middle, with
            // BlockPiece.LIFT added to y: row 2, col 3 is grid point (297, 417 + LIFT) before
            // conversion to stage.
            Vector2 cell = node("gridLayer").localToStage(row * 120 + 57, col * 120 + 57 + BlockPiece.LIFT);
            at = window(cell);
            main.game.touchDragged(at[0], at[1], 0);
            // The piece's origin lies off its centre: move on by the cells still to go.
            at = window(cell.add((row - piece.row) * 120, (col - piece.col) * 120));
            main.game.touchDragged(at[0], at[1], 0);
            // Without drop the touch is left down.
            if (drop)
                main.game.touchUp(at[0], at[1], 0, 0);
        });
        gdx.frames(1);
    }

    private static Object field(Class<?> type, String name, Object of) {
        try {
            // getDeclaredField sees only fields declared on that exact class, not inherited ones,
            // which is why the declaring class is passed apart from the object.
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test with IllegalStateException instead of
            // giving null.
            throw new IllegalStateException(e);
        }
    }

    /** The text a label shows. */
    static String text(BaseGame label) {
        // The node must be a com.ui.Label: on any other object Field.get throws
        // IllegalArgumentException, which is not a ReflectiveOperationException and so is not
        // caught.
        return (String) field(com.ui.Label.class, "shown", label);
    }

    /** The image a node shows. */
    static String image(BaseGame node) {
        return (String) field(BaseGame.class, "imageName", node);
    }

    /** Puts these pieces in the tray, "b1|b10|b2" (a debug key's preset), shown in full. */
    void tray(String groups) {
        gdx.run(() -> screen().loadPreset(groups));
        gdx.frames(20);
    }

    /** Puts blocks of colour 1 on the board, "row,col" cells joined by "|". */
    void board(String cells) {
        // The regex appends colour 1 to each cell, so "0,1|2,3" becomes "0,1,1|2,3,1"; it matches
        // single digits only, which is enough for the 0 to 7 board, and no frames are stepped
        // afterwards.
        gdx.run(() -> screen().restoreCells(cells.replaceAll("(\\d,\\d)", "$1,1")));
    }

    /** Every cell of the board but those given, "row,col" joined by "|". */
    static String allBut(String holes) {
        StringBuilder cells = new StringBuilder();
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                // Padding both strings with "|" matches whole cells only: allBut("0,0|7,7") gives
                // the other 62 cells, starting "0,1|0,2", and an empty string gives all 64.
                if (!("|" + holes + "|").contains("|" + r + "," + c + "|"))
                    cells.append(cells.length() == 0 ? "" : "|").append(r).append(',').append(c);
            }
        }
        return cells.toString();
    }
}
