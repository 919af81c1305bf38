/*
 * A board cell node that shows the colour image named by its key under main/img, and holds its
 * grid position and pending-clear flags. While a row or column mark is set, it shows the mark's
 * image instead, and the row mark takes precedence. It returns to its own key once both marks are
 * set back to null. It can also shrink away through a delayed tween.
 */
package unnamed;

import com.fui.tween.EaseType;
import com.fui.tween.TweenBuilder;
import com.ui.BaseGame;

/**
 * A block on the board: one cell in a colour "block_1" to "block_7", at its row and column. While
 * a dragged piece would complete its row or column, it shows that piece's colour (the mark).
 */
public class BlockItem extends BaseGame {
    public int row;
    public int col;
    public boolean rowClear;
    public boolean colClear;
    private final String colorKey;
    private String rowMark;
    private String colMark;

    public BlockItem(String colorKey) {
        this.colorKey = colorKey;
        setImage("main/img/" + colorKey);
    }

    public void setGridPos(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getColorId() {
        return colorId(colorKey);
    }

    /** The colour number of a colour key: 3 for "block_3". */
    static int colorId(String colorKey) {
        // Parses the digits after the block_ prefix. A key without a number there makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(colorKey.substring("block_".length()));
    }

    /** The colour key, which marks the lines a piece of this colour would complete. */
    public String getColorKey() {
        return colorKey;
    }

    /** The pivot, which a copy takes to lie on it. */
    public float getPivotX() {
        return layout.pivotX;
    }

    public float getPivotY() {
        return layout.pivotY;
    }

    /** Whether the position is the pivot's place. */
    public boolean hasPivot() {
        return layout.hasPivot;
    }

    /** Shrinks away after the delay, then goes. */
    public void clearAfter(float delay) {
        // Waits for the delay, then scales to 0 over 0.15 seconds with a BackIn ease.
        runTween(TweenBuilder.sequence(TweenBuilder.wait(delay), TweenBuilder.scaleTo(0.15f, 0, EaseType.BackIn),
                TweenBuilder.empty()));
    }

    public void setRowMark(String colorKey) {
        rowMark = colorKey;
        showMark();
    }

    public void setColMark(String colorKey) {
        colMark = colorKey;
        showMark();
    }

    private void showMark() {
        // Example: a rowMark of block_2 and a colMark of block_5 show block_2. Setting rowMark to
        // null then shows block_5, and clearing both shows the item's own colour.
        setImage("main/img/" + (rowMark != null ? rowMark : colMark != null ? colMark : colorKey));
    }
}
