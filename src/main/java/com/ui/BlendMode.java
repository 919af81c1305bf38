/*
 * Holds the source and destination blend factors for a node, defaulting to ordinary alpha
 * blending.
 */
package com.ui;

import com.badlogic.gdx.graphics.GL20;

/**
 * The GL blend factors a node is drawn with.
 */
public class BlendMode {
    public int source = GL20.GL_SRC_ALPHA;
    public int dest = GL20.GL_ONE_MINUS_SRC_ALPHA;
}
