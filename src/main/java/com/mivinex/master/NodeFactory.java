/*
 * createNode builds a Sprite for the given image path and returns it as the base node type
 * BaseGame.
 */
package com.mivinex.master;

import com.ui.BaseGame;
import com.ui.Sprite;

/**
 * Makes the nodes that show one image.
 */
public class NodeFactory {
    public BaseGame createNode(String imagePath) {
        return new Sprite(imagePath);
    }
}
