/*
 * Lists the three overflow modes, from showing everything to clipping with scroll.
 */
package com.ui;

/**
 * What a list does with items beyond its bounds: shows them, clips them, or clips and scrolls.
 */
public enum OverflowType {
    Visible, Hidden, Scroll
}
