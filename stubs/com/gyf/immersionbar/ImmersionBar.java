// Stand-in for the ImmersionBar library: the names the dialogs call are served by no published
// version. It collects the chosen bar hiding and navigation-bar colour and applies them to the
// activity window's system-UI flags; the boolean switches it is given have no other effect here.
package com.gyf.immersionbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

public class ImmersionBar {

    private final Activity activity;
    private BarHide barHide;
    private int navigationBarColorRes;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Whether the device shows a navigation bar: one without a permanent menu key does. */
    public static boolean DbIxM(Activity activity) {
        return activity != null && !ViewConfiguration.get(activity).hasPermanentMenuKey();
    }

    public ImmersionBar DbIxM(boolean flag) {
        return this;
    }

    public ImmersionBar eUPLz(boolean flag) {
        return this;
    }

    public ImmersionBar RyaEq() {
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public ImmersionBar urntv(int colorRes) {
        this.navigationBarColorRes = colorRes;
        return this;
    }

    public ImmersionBar JFews() {
        return this;
    }

    /** Applies the collected settings to the activity's window. */
    public void urntv() {
        if (activity == null) return;
        Window window = activity.getWindow();
        if (navigationBarColorRes != 0) {
            window.setNavigationBarColor(activity.getColor(navigationBarColorRes));
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (barHide != null) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (barHide == BarHide.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
