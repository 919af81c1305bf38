package com.ui;

/**
 * Input listener types of nodes.
 */
public interface InputHandler {
    /** A node that wants the mouse wheel; the app takes it wherever it takes a GameApp.ScrollListener. */
    interface ScrollListener extends GameApp.ScrollListener {
    }
}
