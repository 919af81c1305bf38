// Stand-in for ImmersionBar's BarHide: which system bars ImmersionBar hides.
package com.gyf.immersionbar;

/**
 * Lacks the library's FLAG_HIDE_STATUS_BAR and FLAG_SHOW_BAR values.
 */
public enum BarHide {
    FLAG_HIDE_NAVIGATION_BAR,
    FLAG_HIDE_BAR
}
