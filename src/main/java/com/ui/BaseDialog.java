/*
 * A BaseGame node used as a dialog. initFUI adds a UiNode child and copies its size, show resizes
 * and reveals the dialog, and close asks onClose before disposing. A subclass overrides onClose to
 * refuse closing.
 */
package com.ui;

import com.fui.tween.Tween;

/**
 * A dialog: its content is a layout (initFUI), shown over the scene it is added to.
 */
public class BaseDialog extends BaseGame {
    /** The app, set before the fields of a subclass are. */
    public GameApp game = app;
    public UiNode contentView;

    /** Builds the layout res/uiPath.json as the dialog's content, and takes its size. */
    public void initFUI(String uiPath) {
        contentView = new UiNode(uiPath);
        addChild(contentView);
        setSize(contentView.getWidth(), contentView.getHeight());
    }

    public void show(float width, float height) {
        // This replaces any size taken in initFUI. When the size really changes, setSize also lays
        // out the related children again.
        setSize(width, height);
        setVisible(true);
    }

    /** Puts the dialog back at the origin with no pivot, scale 1, no rotation and full alpha. */
    public void resetLayout() {
        setAnchor(0, 0, false);
        setPosition(0, 0);
        setScale(1);
        setRotation(0);
        setAlpha(1);
    }

    public void addTween(Tween tween) {
        runTween(tween);
    }

    /** Closes the dialog unless onClose refuses. */
    public void close() {
        // onClose gets null and true here. If it returns false, the dialog and its children stay
        // alive.
        if (onClose(null, true))
            dispose();
    }

    /** Called on close; returns whether the dialog may close. */
    public boolean onClose(UiNode.UiTextEntry entry, boolean destroy) {
        return true;
    }
}
