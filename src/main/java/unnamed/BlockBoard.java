/*
 * Rebuilds an 8x8 board from a sequence of placements. place paints a block group's cells in one
 * colour at an offset, then clears every full row and column at once. toCellsStr serialises the
 * non-empty cells. Group shapes come from the GameData2 metadata, and colour 0 marks an empty
 * cell.
 */
package unnamed;

import com.mivinex.master.GameData2;

/**
 * The board as the round's steps build it: each step puts its block group's cells in its colour
 * at its cell, and then every full row and column is cleared, as in play.
 */
public class BlockBoard {
    private final GameData2 meta;
    /**
     * Indexed as row then column, and a placed cell adds its dx to the row and its dy to the
     * column.
     */
    private final int[][] colors = new int[8][8];
    public int groupSlot;

    public BlockBoard(GameData2 meta) {
        this.meta = meta;
    }

    public void clear() {
        for (int[] row : colors)
            java.util.Arrays.fill(row, 0);
    }

    public void place(String groupId, int xIndex, int yIndex, int color) {
        for (Offset point : meta.m_blockGroupMetas.get(groupId).points)
            colors[xIndex + point.dx][yIndex + point.dy] = color;
        // Every full line is found before any cell is cleared, so a cell where a full row meets a
        // full column is cleared along with both.
        boolean[] fullRow = new boolean[8];
        boolean[] fullCol = new boolean[8];
        java.util.Arrays.fill(fullRow, true);
        java.util.Arrays.fill(fullCol, true);
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                // One empty cell rules out both its row and its column.
                if (colors[r][c] == 0)
                    fullRow[r] = fullCol[c] = false;
            }
        }
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                if (fullRow[r] || fullCol[c])
                    colors[r][c] = 0;
            }
        }
    }

    /** The cells as "row,col,colour" joined by "|", in row order. */
    public String toCellsStr() {
        // Example: colour 3 at row 0, column 1 and colour 5 at row 2, column 4 give 0,1,3|2,4,5.
        StringBuilder str = new StringBuilder();
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                if (colors[r][c] != 0)
                    str.append(str.length() > 0 ? "|" : "").append(r).append(',').append(c).append(',').append(colors[r][c]);
            }
        }
        return str.toString();
    }
}
