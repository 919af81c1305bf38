/*
 * Writes messages to the Android log at DEBUG level under the caller's tag, with a separate switch
 * that callers check before building costly messages.
 */
package com.calrero.fwk.utils;

import android.util.Log;

/**
 * Debug logging to the Android log. Callers guard costly messages with isEnabled(); the five
 * names are one operation.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    /** On when the log tag "DebugLog" is loggable at DEBUG (adb shell setprop log.tag.DebugLog DEBUG). */
    public static boolean isEnabled() {
        // Checks this class's own tag, not the caller's, so one property turns the guard on for
        // every tag.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String tag, String msg) {
        // Logs whether or not isEnabled() is true; String.valueOf logs a null message as the text
        // null instead of passing null on.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }
}
