/*
 * A test dialog with two buttons: one reports the AddTestCoin task action with 10000, the other
 * closes the dialog.
 */
package com.mivinex.master;

import com.mivinex.sdk.TaskActionType;

import unnamed.GameDialog;

/**
 * The test-mode dialog: adds test cash ($1) through the SDK.
 */
public class DebugDialog extends GameDialog {
    public DebugDialog() {
        super("main/界面组件/debug");
        // 10000L is a long, so the long overload of recordTaskAction is used.
        button("coinBtn", button -> context.recordTaskAction(TaskActionType.AddTestCoin, 10000L));
        button("closeBtn", button -> close());
    }
}
