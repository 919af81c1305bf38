/*
 * Holds one shared pointer position that any code may read or overwrite.
 */
package com.ui;

import com.badlogic.gdx.math.Vector2;

/**
 * Where the pointer last was, in world coordinates.
 */
public class InputState {
    public static final Vector2 pointer = new Vector2();
}
