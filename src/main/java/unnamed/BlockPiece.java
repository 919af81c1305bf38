package unnamed;

import com.ui.BaseGame;

/**
 * A piece in the tray: a block group's shape in its group's colour, in a tray slot. row and col
 * are the board cell it is over.
 */
public class BlockPiece extends BaseGame {
    public int row;
    public int col;
    public int slot;
    private final String groupId;
    private final String colorKey;

    public BlockPiece(String groupId, String colorKey) {
        this.groupId = groupId;
        this.colorKey = colorKey;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getSlot() {
        return slot;
    }

    /** The colour number of its cells. */
    public int getVariant() {
        return BlockItem.colorId(colorKey);
    }
}
