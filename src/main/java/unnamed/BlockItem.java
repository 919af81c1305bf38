package unnamed;

import com.ui.BaseGame;

/**
 * A block on the board: one cell in a colour "block_1" to "block_7", at its row and column.
 */
public class BlockItem extends BaseGame {
    public int row;
    public int col;
    private final String colorKey;

    public BlockItem(String colorKey) {
        this.colorKey = colorKey;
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
        return Integer.parseInt(colorKey.substring("block_".length()));
    }
}
