/*
 * Immutable record of one placement. Its five final fields are set once in the constructor, and it
 * has no other behaviour.
 */
package unnamed;

/**
 * One placement of the round: the block group, the board cell it went to, its colour and the tray
 * slot it came from.
 */
public class RoundStepRecord {
    public final String blockStr;
    public final int xIndex;
    public final int yIndex;
    public final int variant;
    public final int groupSlot;

    public RoundStepRecord(String blockStr, int xIndex, int yIndex, int variant, int groupSlot) {
        this.blockStr = blockStr;
        this.xIndex = xIndex;
        this.yIndex = yIndex;
        this.variant = variant;
        this.groupSlot = groupSlot;
    }
}
