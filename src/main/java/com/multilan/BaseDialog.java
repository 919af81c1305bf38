/*
 * Adds nothing to ImmersiveDialog: it only passes the context and theme through, so reward dialogs
 * such as CoinRewardDialog share one parent.
 */
package com.multilan;

import android.content.Context;

import androidx.annotation.NonNull;

import com.rallevik.cash.view.dialog.ImmersiveDialog;

/**
 * Base of the reward dialogs: an immersive dialog.
 */
public class BaseDialog extends ImmersiveDialog {

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
