/*
 * Opens the named private SharedPreferences file and wraps it in a new PrefStore on every call.
 */
package com.calrero.fwk.utils;

import android.content.Context;

public class PrefStoreProvider {

    public static PrefStore get(Context context, String name) {
        return new PrefStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
