/*
 * One callback, given a TAG whose only value is TAG_BOSS.
 */
package com.rallevik.cash.view.dialog;

/**
 * Told when a red-packet dialog is accepted, with the dialog's tag.
 */
public interface OnRedPkgDismissListener {

    enum TAG {
        TAG_BOSS
    }

    void onNormalRedPkgClose(TAG tag);
}
