/*
 * Wraps one SharedPreferences file with int and long getters that fall back to the given default,
 * and setters that each open and apply their own edit.
 */
package com.calrero.fwk.utils;

import android.content.SharedPreferences;

/**
 * Integer and long values in one SharedPreferences file.
 */
public class PrefStore {

    private final SharedPreferences prefs;

    /**
     * Package-private, so instances come from PrefStoreProvider.
     */
    PrefStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk later, so a read
        // straight after a put sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
