/*
 * One fixed row and column position on the board, holding the BlockItem placed there, which can
 * change while the position cannot.
 */
package unnamed;

/**
 * A cell of the 8x8 board, and the block on it.
 */
public class BoardCell {
    public final int row;
    public final int col;
    public BlockItem item;

    public BoardCell(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
