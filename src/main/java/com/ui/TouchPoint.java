/*
 * Holds the state of one touch: screen and stage coordinates, pointer, button and a visibility
 * flag, all zero or false at construction.
 */
package com.ui;

class TouchPoint {
    public boolean visible;
    int screenX;
    int screenY;
    float stageX;
    float stageY;
    int pointer;
    int button;

    TouchPoint() {
        this.visible = false;
        this.screenX = 0;
        this.screenY = 0;
        this.stageX = 0f;
        this.stageY = 0f;
        this.pointer = 0;
        this.button = 0;
    }

    @Override
    public String toString() {
        // Only the four coordinates appear in the text; visible, pointer and button are left out.
        return "screenX=" + this.screenX + ",screenY=" + this.screenY + ",stageX=" + this.stageX + ",stageY=" + this.stageY;
    }
}
