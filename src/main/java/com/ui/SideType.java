/*
 * Pairs one dimension of a node with the same dimension of its relation target.
 */
package com.ui;

/**
 * What of its target a node follows in a relation: its width, or its height.
 */
enum SideType {
    width_width, height_height
}
