/*
 * A tray piece made of one BlockItem per cell of its block group, laid out on a 480-unit square
 * shown at half scale, which the player drags onto the board or taps to rotate. Touches flow
 * through onTouchStart, onTouchDrag and onTouchEnd or onTouchUp. Lifting scales the piece to 1 and
 * notifies the GameScreen, and following maps the shape's origin cell to a board row and column
 * for the screen's preview. Dropping either lets placeBlock take the piece or tweens it back to
 * startX and startY. Rotation compares bit masks of the shape turned a quarter against every group
 * in the metadata.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fui.tween.EaseType;
import com.fui.tween.TweenBuilder;
import com.ui.BaseGame;
import com.ui.Clickable;
import com.ui.PointerEvent;
import com.ui.Sprite;

/**
 * A piece in the tray: a block group's shape in one colour, in a tray slot. row and col are the
 * board cell its shape's origin is over. Touched, it is lifted above the finger at the board's
 * size and follows it, the screen showing where it would go; dropped where the screen takes it,
 * it is placed, else it goes back to its slot. In rotate mode a tap turns it to its next shape.
 * colorId is its colour: a new piece (colorId -1) takes its group's colour, a turned one keeps it.
 */
public class BlockPiece extends BaseGame implements Clickable {
    /** The scale of a piece in the tray; dragged, it is at the board's. */
    static final float TRAY_SCALE = 0.5f;
    /** How far above the finger a dragged piece is held. */
    static final float LIFT = 260;
    /**
     * PITCH is the extent of one cell used to centre the shape, and SIZE is the side of the square
     * it is centred in, both in unscaled piece units.
     */
    private static final float PITCH = 120, SIZE = 480;

    /**
     * -1 while the piece is not over the board. follow sets them, and a failed drop resets them.
     */
    public int row = -1;
    public int col = -1;
    public int slot;
    public int order;
    public final String baseGroupId;
    /**
     * Filled by refreshCandidates from the screen's list of placements for this piece.
     */
    public Array<Offset[]> candidates;
    public BaseGame ghostNode;
    public float startX;
    public float startY;
    private final GameScreen screen;
    private final int colorId;
    private final String colorKey;
    private final Offset[] points;
    /** The top-left corner of the shape's origin cell. */
    private final float originX, originY;
    private final Sprite rotateIcon;
    private String targetGroupId;
    private int rotateCount;
    private boolean interactive = true;
    private boolean rotateMode;
    private boolean dragging;
    /**
     * Where the touch began, used in rotate mode to tell a tap from a drag.
     */
    private float downX, downY;

    public BlockPiece(GameScreen screen, String groupId, int colorId) {
        this.screen = screen;
        baseGroupId = groupId;
        // Example: colorId -1 with a group mapped to block_4 gives colour 4 and key block_4. A
        // passed colour of 2 keeps block_2, which lets a turned piece keep its colour.
        this.colorId = colorId >= 0 ? colorId : BlockItem.colorId(screen.groupColorMap.get(groupId));
        colorKey = "block_" + this.colorId;
        points = screen.gameMeta.m_blockGroupMetas.get(groupId).points;
        // rows and cols are the shape's extent, one more than its largest dx and its largest dy.
        int rows = 0, cols = 0;
        for (Offset point : points) {
            rows = Math.max(rows, point.dx + 1);
            cols = Math.max(cols, point.dy + 1);
        }
        // Rows lie along x and columns along y, as on the board (GameScreen.cellCenter).
        originX = (SIZE - rows * PITCH) / 2;
        // Example: a shape 2 cells by 3 gives originX (480 - 240) / 2 = 120 and originY (480 -
        // 360) / 2 = 60, which centres it in the square.
        originY = (SIZE - cols * PITCH) / 2;
        setSize(SIZE, SIZE);
        // Anchored at its centre, so the tray-scale and grow-in tweens scale it about its middle.
        setAnchor(0.5f, 0.5f, true);
        setScale(TRAY_SCALE);
        for (int i = 0; i < points.length; i++) {
            BlockItem item = screen.createBlockView(colorKey);
            item.setPosition(cellCenter(i));
            addChild(item);
        }
        // The rotate sign sits hidden at the centre until refreshView shows it.
        rotateIcon = new Sprite("main/img/rotate_icon");
        rotateIcon.setAnchor(0.5f, 0.5f, true);
        rotateIcon.setPosition(SIZE / 2, SIZE / 2);
        rotateIcon.setVisible(false);
        addChild(rotateIcon);
        setClickable(this, true);
    }

    /** The centre of the cell in the piece, laid out as on the board. */
    private Vector2 cellCenter(int i) {
        // Takes the board's cell layout and shifts it by the origin offset, so the cells keep the
        // same spacing as on the board.
        return screen.cellCenter(points[i].dx, points[i].dy).add(originX, originY);
    }

    public String getGroupId() {
        return baseGroupId;
    }

    public int getColorId() {
        return colorId;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
        order = slot;
    }

    public int getCellCount() {
        return points.length;
    }

    public int getCellRow(int i) {
        // The board row of a cell is the piece's row plus the cell's dx, which only means
        // something while row is not -1.
        return row + points[i].dx;
    }

    public int getCellCol(int i) {
        return col + points[i].dy;
    }

    public Offset[] getCellOffsets() {
        return points;
    }

    public String getCellBlock(int i) {
        return colorKey;
    }

    /** The centre of the cell on the stage. */
    public Vector2 getCellPosition(int i) {
        Vector2 center = cellCenter(i);
        // Passed through this node's transform, so the result follows the current scale and
        // position, whether in the tray or dragged.
        return localToStage(center.x, center.y);
    }

    public float getCellScale(int i) {
        return getScale();
    }

    /** The shape turned a quarter clockwise, or null when no group has it. */
    public String getNextGroupId() {
        // The current shape is turned and compared with each group's unturned shape. The first
        // group in m_groupIdList with the same normalised mask wins.
        long turned = shape(points, true);
        for (String id : screen.gameMeta.m_groupIdList) {
            if (shape(screen.gameMeta.m_blockGroupMetas.get(id).points, false) == turned)
                return id;
        }
        return null;
    }

    /** The cells as bits of an 8x8 mask, moved to its corner; turned a quarter when asked. */
    private static long shape(Offset[] points, boolean turn) {
        int minX = 8, minY = 8;
        for (Offset p : points) {
            // Turning maps (dx, dy) to (-dy, dx). Subtracting the minima moves the shape to the
            // mask's corner, so equal shapes at different offsets give equal masks.
            minX = Math.min(minX, turn ? -p.dy : p.dx);
            minY = Math.min(minY, turn ? p.dx : p.dy);
        }
        long mask = 0;
        for (Offset p : points)
            mask |= 1L << ((turn ? -p.dy : p.dx) - minX) * 8 + (turn ? p.dx : p.dy) - minY;
        return mask;
    }

    public boolean canRotate() {
        String next = getNextGroupId();
        // A shape whose turn matches its own group, such as a square, counts as not rotatable.
        return next != null && !next.equals(baseGroupId);
    }

    public String getTargetGroupId() {
        return targetGroupId;
    }

    public void setTargetGroupId(String targetGroupId) {
        this.targetGroupId = targetGroupId;
    }

    public int getRotateCount() {
        return rotateCount;
    }

    public void setRotateCount(int rotateCount) {
        this.rotateCount = rotateCount;
    }

    /** A piece turned back to its shape before rotating keeps its count, and shows again. */
    public void restoreRotateCount(int rotateCount) {
        setRotateCount(rotateCount);
        // show restarts the grow-in tween from scale 0.
        show();
    }

    public void setRotateMode(boolean on) {
        rotateMode = on;
        refreshView();
    }

    /** Turns the rotate sign, in step with the rotate button's arrows. */
    public void setAngleOffset(float angle) {
        rotateIcon.setRotation(angle);
    }

    /** In rotate mode a piece that turns shows the rotate sign. */
    public void refreshView() {
        // canRotate searches every group, so each refresh costs one pass over the metadata.
        rotateIcon.setVisible(rotateMode && canRotate());
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        // Half alpha marks a piece that declines touches.
        setAlpha(interactive ? 1 : 0.5f);
    }

    public void refreshCandidates() {
        candidates = screen.enumeratePlacements(this);
    }

    public void setStartPosition(float x, float y) {
        startX = x;
        startY = y;
        setPosition(x, y);
    }

    /** Grows into its slot. */
    public void show() {
        setScale(0);
        runTween(TweenBuilder.scaleTo(0.25f, TRAY_SCALE, EaseType.BackOut));
    }

    public void showNow() {
        // Stops running tweens first, so a pending scale tween cannot override the snap to tray
        // scale.
        stopAll();
        setScale(TRAY_SCALE);
    }

    /** Its cells are on the board now. */
    public void finishPlacement() {
        dragging = false;
        setVisible(false);
    }

    @Override
    public boolean onTouchStart(PointerEvent event) {
        if (!interactive)
            return false;
        downX = event.x;
        downY = event.y;
        // Outside rotate mode a touch lifts the piece at once. In rotate mode lifting waits for a
        // move of more than 20 units in onTouchDrag.
        if (!rotateMode)
            lift(event);
        return true;
    }

    /**
     * Example: with the touch down at (100, 100), a move to (112, 112) is about 17 units away and
     * stays a tap, while (115, 115), about 21 away, starts the drag.
     */
    @Override
    public void onTouchDrag(PointerEvent event) {
        // In rotate mode a touch that moves is a drag, one that stays a tap.
        if (!dragging && Vector2.dst(downX, downY, event.x, event.y) > 20)
            lift(event);
        if (dragging)
            follow(event);
    }

    /**
     * Both end paths drop, so a touch that ends either way places the piece or returns it in the
     * same manner.
     */
    @Override
    public void onTouchEnd(PointerEvent event) {
        drop();
    }

    @Override
    public void onTouchUp(PointerEvent event) {
        drop();
    }

    private void lift(PointerEvent event) {
        dragging = true;
        // Cancels any return or grow tween so it cannot fight the drag's own scale and position.
        stopAll();
        setScale(1);
        // The raised z-order draws the lifted piece over the other tray pieces until a failed drop
        // resets it to 0.
        setZOrder(1);
        screen.onBlockDragStart(this);
        follow(event);
    }

    private void follow(PointerEvent event) {
        // Subtracting the parent's stage origin turns the finger's position into parent
        // coordinates, and the piece is then held LIFT units above the finger.
        Vector2 layer = parent.localToStage(0, 0);
        setPosition(event.x - layer.x, event.y - layer.y - LIFT);
        // cellCenter puts the row on x and the column on y, so x gives the row.
        Vector2 origin = localToStage(originX, originY);
        row = screen.toRow(origin.x);
        col = screen.toCol(origin.y);
        // Runs on every move, so the screen can refresh the ghost and the line marks for the new
        // row and column.
        screen.linkPieceView(this);
        // When the screen has set a ghost node, it is drawn faint as a preview of the placement.
        if (ghostNode != null)
            ghostNode.setAlpha(0.45f);
    }

    private void drop() {
        // A touch that never lifted is a tap, and it rotates the piece only in rotate mode while
        // the piece is interactive.
        if (!dragging) {
            if (rotateMode && interactive)
                screen.rotatePiece(this);
            return;
        }
        dragging = false;
        // A true result leaves the piece where it is, because the screen has taken it.
        if (screen.placeBlock(this))
            return;
        // Off the board: the ghost and the marks go, and the piece goes back to its slot.
        row = col = -1;
        // Called with row and col at -1, so the screen's preview matches a piece that is off the
        // board.
        screen.linkPieceView(this);
        setZOrder(0);
        // Move and scale run as two tweens at once, both 0.15 seconds, back to the slot position
        // and the tray scale.
        runTween(TweenBuilder.moveTo(0.15f, startX, startY, EaseType.QuadOut));
        runTween(TweenBuilder.scaleTo(0.15f, TRAY_SCALE));
        screen.onGuideBlockPicked(this);
    }
}
