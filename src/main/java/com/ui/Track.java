/*
 * Base for page-driven views of one NodeSpec, which copies the spec's slot and page count when
 * constructed. Subclasses override render to apply a page to a target node, and update to react
 * when a relation moves the node.
 */
package com.ui;

/**
 * Shows one NodeSpec on its node when the spec's controller changes page. This base shows nothing.
 */
class Track {
    final NodeSpec spec;
    /**
     * Copied once from the spec as an int value, so later changes to the spec's slot do not reach
     * this field.
     */
    int slot;
    int pageCount;

    Track(NodeSpec spec) {
        this.spec = spec;
        slot = spec.slot;
        pageCount = spec.pageCount;
    }

    /** Shows the page on the target node; source is the node that owns the controller. */
    void render(BaseGame target, BaseGame source, int index, boolean immediate) {
    }

    /** Called when a relation moved or resized the node. */
    void update(Emitter emitter) {
    }
}
