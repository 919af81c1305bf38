/*
 * Subclasses decide how the path is drawn, whole or one segment at a time, and where a node sits
 * at a share along it.
 */
package com.ui;

/**
 * Puts a node on a path: between two points (bind), or on one point once it is fixed (bindFixed).
 */
abstract class Link {
    abstract void bind(Object first, Object second);

    abstract void bindFixed(Object point);

    abstract void drawSegment(BaseGame renderer);

    abstract void drawAll(BaseGame renderer);

    /** Puts the node the share s (0..1) of the way along the path. */
    abstract void drawLerp(BaseGame renderer, float s);
}
