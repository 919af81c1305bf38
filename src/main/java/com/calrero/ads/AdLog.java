/*
 * Sends ad-layer messages to DebugLog's debug output under one fixed tag.
 */
package com.calrero.ads;

import com.calrero.fwk.utils.DebugLog;

/**
 * The ad layer's log, under the tag "AdLog".
 */
public class AdLog {

    public static void log(String msg) {
        DebugLog.d("AdLog", msg);
    }
}
