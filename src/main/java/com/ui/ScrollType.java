/*
 * Selects whether a list scrolls horizontally, vertically, or along both axes.
 */
package com.ui;

/**
 * The axes a list scrolls along.
 */
public enum ScrollType {
    Horizontal, Vertical, Both
}
