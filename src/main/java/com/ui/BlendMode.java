package com.ui;

/**
 * The GL blend factors a node is drawn with.
 */
public class BlendMode {
    public int source = 770;
    public int dest = 771;
}
