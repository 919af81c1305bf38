package unnamed;

/**
 * Hears of the stage's moments on the game screen.
 */
public interface StageListener {
    /** An undo has put the board and the piece back. */
    void onBackStep();
}
