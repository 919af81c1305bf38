/*
 * Holds a cell's row, column and cleared-line count as public mutable fields, and compares two
 * records by count alone.
 */
package unnamed;

/**
 * A cell of a placed piece, and how many of the lines the placement clears pass through it.
 */
public class ClearRecord {
    public int row;
    public int col;
    public int count;

    public ClearRecord(int row, int col, int count) {
        this.row = row;
        this.col = col;
        this.count = count;
    }

    /** Whether as many cleared lines pass through this cell as through the other. */
    public boolean isBetterThan(ClearRecord other) {
        // Ties count as better: counts 2 and 2 give true, as do 3 and 2.
        return count >= other.count;
    }
}
