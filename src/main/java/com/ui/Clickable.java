/*
 * Declares the four touch callbacks InputRouter calls on a node: a start that may claim the touch,
 * then drags, then exactly one of end or up.
 */
package com.ui;

/**
 * Gets the touches of a node. The node whose onTouchStart returns true takes the touch: its drags
 * and its release come to it, as onTouchEnd when released over the node, else as onTouchUp.
 */
public interface Clickable {
    boolean onTouchStart(PointerEvent event);

    void onTouchDrag(PointerEvent event);

    void onTouchEnd(PointerEvent event);

    void onTouchUp(PointerEvent event);
}
