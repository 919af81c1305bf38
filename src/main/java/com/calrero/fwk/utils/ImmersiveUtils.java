/*
 * Puts a window into sticky immersive mode by setting system UI visibility flags on its decor
 * view.
 */
package com.calrero.fwk.utils;

import android.view.View;
import android.view.Window;

/**
 * Immersive full screen: the system bars are hidden and come back only for a swipe.
 */
public class ImmersiveUtils {

    public static void apply(Window window) {
        // The LAYOUT_ flags lay the content out as if the bars were already hidden, so it does not
        // jump when they show; IMMERSIVE_STICKY brings them back only for a while after a swipe.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
