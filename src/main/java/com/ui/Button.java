/*
 * Turns a finished touch into a click: the button registers itself as its own Clickable and always
 * takes a touch start, and only a release over the node calls the listener.
 */
package com.ui;

/**
 * A node that is clicked: pressed and released over it.
 */
public class Button extends BaseGame implements Clickable {
    private ClickListener clickListener;

    public interface ClickListener {
        void onClick(Button btn);
    }

    public Button() {
        setClickable(this, true);
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onTouchStart(PointerEvent event) {
        // Claiming every touch that reaches it means its drags and its release all come here.
        return true;
    }

    @Override
    public void onTouchDrag(PointerEvent event) {
    }

    @Override
    public void onTouchEnd(PointerEvent event) {
        if (clickListener != null)
            clickListener.onClick(this);
    }

    @Override
    public void onTouchUp(PointerEvent event) {
    }
}
