/*
 * update reads the renderer's layout size and adjusts it for each listed side through a
 * ProgressClamp. The clamp is fed the target's last recorded size and its current size. update
 * then records the current size, works out where growth around the pivot puts the renderer,
 * resizes it and redraws its link at that point.
 */
package com.ui;

/**
 * A relation that keeps a node (the renderer) in step with another (its target, in layouts its
 * parent): on update the renderer's width and height follow the change of the target's since the
 * last update, on the sides the spec names, by the same amount, or in proportion where the side's
 * flag is set (see ProgressClamp). An anchored renderer keeps its top-left corner: its place moves
 * with its pivot to target, where the link puts it.
 */
class Emitter {
    boolean busy;
    /** Where the relation puts the renderer; the links are fixed to it. */
    final Point target = new Point();
    final Link link = new SegmentLink();
    final Link preLink = new SegmentLink();
    private BaseGame renderer;
    private BaseGame node;
    private final SideSpec spec;
    private final ProgressClamp clamp = new ProgressClamp();
    /**
     * Scratch items reused by follow on every call, so no item is allocated per update.
     */
    private final LayoutItem size = new LayoutItem();
    private final LayoutItem before = new LayoutItem();
    private final LayoutItem after = new LayoutItem();
    private float width;
    private float height;

    Emitter(BaseGame renderer, BaseGame target, SideSpec spec) {
        this.renderer = renderer;
        this.node = target;
        this.spec = spec;
        // The starting size is taken from the target here, so the first update reacts only to
        // changes made after construction.
        width = target.getWidth();
        height = target.getHeight();
    }

    void update() {
        BaseGame.Layout layout = renderer.layout;
        float w = layout.width;
        float h = layout.height;
        for (int i = 0; i < spec.sides.length; i++) {
            // Any side other than width_width is treated as height.
            if (spec.sides[i] == SideType.width_width)
                w = follow(w, width, node.getWidth(), spec.flags[i]);
            else
                h = follow(h, height, node.getHeight(), spec.flags[i]);
        }
        // This must come after the loop; recording earlier would make follow compare the new size
        // with itself and see no change.
        width = node.getWidth();
        height = node.getHeight();
        float pivotX = layout.hasPivot ? layout.pivotX : 0;
        float pivotY = layout.hasPivot ? layout.pivotY : 0;
        // Growth is shifted by the pivot share; for example, pivotX 0.5 and scaleX 1 with the
        // width growing from 100 to 140 gives target.x = layout.x + 20.
        target.x = layout.x + pivotX * (w - layout.width) * layout.scaleX;
        target.y = layout.y + pivotY * (h - layout.height) * layout.scaleY;
        renderer.setSize(w, h);
        link.drawAll(renderer);
    }

    private float follow(float value, float from, float to, boolean relative) {
        // The reference and the moved item are the same LayoutItem, so the clamp moves value by
        // the target's change from before to after.
        size.pos = value;
        before.pos = from;
        after.pos = to;
        clamp.relative = relative;
        clamp.apply(size, size, before, after);
        return size.pos;
    }

    void dispose() {
        // The nodes are dropped, so update must not be called after dispose.
        renderer = null;
        node = null;
    }
}
