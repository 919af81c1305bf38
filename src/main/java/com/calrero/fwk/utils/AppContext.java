/*
 * Finds the running Application by calling ActivityThread.currentApplication through reflection,
 * for code that is given no Context.
 */
package com.calrero.fwk.utils;

import android.content.Context;

/**
 * The running Application, for the singletons that are handed no Context.
 */
public class AppContext {

    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an unchecked exception, so callers need no try block.
            throw new IllegalStateException("No running application", e);
        }
    }
}
