/*
 * close runs the dialog's own close first, then tells the listener, but only when the dialog is
 * disposed afterwards. Only one listener is held; setting another replaces it.
 */
package com.ui;

/**
 * A dialog that tells its close listener when it has closed.
 */
public class Popup extends BaseDialog {
    private CloseListener closeListener;

    public interface CloseListener {
        void onClose(Popup popup);
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    @Override
    public void close() {
        super.close();
        if (disposed && closeListener != null)
            closeListener.onClose(this);
    }
}
