/*
 * As a Canvas2 layer, it clears the colour buffer to opaque black each time the layers are drawn,
 * ignoring the canvas argument.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/**
 * Clears the screen to black before anything is drawn.
 */
public class BackgroundLayer extends Canvas2.Layer {
    @Override
    public void draw(Canvas2 canvas) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }
}
