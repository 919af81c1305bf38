/*
 * Describes the texture and the UV rectangle a strip is drawn from; by default it covers the whole
 * texture, laid out horizontally.
 */
package com.ui;

import com.badlogic.gdx.graphics.Texture;

/**
 * A texture and the part of it (u from startX to endX, v from startY to endY) that a strip is
 * drawn with, along its length when horizontal.
 */
public class CellStyle {
    public Texture texture;
    public boolean horizontal = true;
    public float startX, endX = 1, startY, endY = 1;
}
