/*
 * A Dialog base that skips show and dismiss while its activity is finishing. After showing, it
 * applies ImmersiveUtils to the window and re-applies it on every system UI visibility change. In
 * onCreate it configures ImmersionBar for the activity.
 */
package com.rallevik.cash.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.calrero.fwk.utils.DebugLog;
import com.calrero.fwk.utils.ImmersiveUtils;

public class ImmersiveDialog extends Dialog {

    // 设置沉浸式
    private ImmersionBar immersionBar;

    public ImmersiveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * If getActivity returns null, no finishing check is made. Any error while applying the window
     * flags is printed, and the dialog stays shown.
     */
    @Override
    public void show() {
        Activity activity = getActivity();
        if (activity != null && activity.isFinishing())
            return;

        super.show();
        try {
            ImmersiveUtils.apply(getWindow());
            // Re-apply the immersive window flags whenever the system bars change
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(s ->
                    onSystemUiVisibilityChanged(s));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onSystemUiVisibilityChanged(int visibility) {
        ImmersiveUtils.apply(getWindow());
    }

    /**
     * Unwraps at most one ContextWrapper layer to find an Activity; returns null otherwise.
     */
    protected Activity getActivity() {
        Context ctx = getContext();
        if (ctx instanceof Activity) {
            return (Activity) ctx;
        } else if (ctx instanceof ContextWrapper){
            ctx = ((ContextWrapper) ctx).getBaseContext();
            if (ctx != null && ctx instanceof Activity)
                return (Activity) ctx;
        }
        return null;
    }

    @Override
    public void dismiss() {
        Activity activity = getActivity();
        // Skipping dismiss while the activity is finishing leaves the dialog to be removed along
        // with its window.
        if (activity != null && activity.isFinishing())
            return;
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
    }

    /**
     * Picks one of two ImmersionBar setups depending on ImmersionBar.DbIxM for the activity: the
     * first hides only the navigation bar, the second hides all bars. The final urntv() call runs
     * for both.
     */
    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(getActivity());
        if (ImmersionBar.DbIxM(getActivity())) {
            DebugLog.print("immm", "true");
            immersionBar.DbIxM(true)
                    .eUPLz(false)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .urntv(android.R.color.black)
                    .JFews();
        } else {
            DebugLog.print("immm", "false");
            immersionBar
                    .DbIxM(false)
                    .eUPLz(true)
                    .RyaEq()
                    .hideBar(BarHide.FLAG_HIDE_BAR);
        }
        immersionBar.urntv();
    }

}
