/*
 * A node whose image is set from a path and whose size is fixed at construction to the image
 * region's width and height.
 */
package com.ui;

/**
 * A node that shows an image, at the image's size.
 */
public class Sprite extends BaseGame {

    public Sprite(String imagePath) {
        setImage(imagePath);
        setSize(image.getRegionWidth(), image.getRegionHeight());
    }
}
