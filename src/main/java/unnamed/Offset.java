/*
 * A plain mutable pair of row and column deltas; the no-argument constructor is private.
 */
package unnamed;

/**
 * A cell offset: dx rows and dy columns.
 */
public class Offset {
    public int dx;
    public int dy;

    private Offset() {
    }

    public Offset(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
