/*
 * Carries one touch's world position in two public, mutable fields.
 */
package com.ui;

/**
 * A touch, at world coordinates.
 */
public class PointerEvent {
    public float x, y;
}
