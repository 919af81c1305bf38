package com.calrero.fwk.utils;

import android.content.SharedPreferences;

/**
 * Integer values in one SharedPreferences file.
 */
public class PrefStore {

    private final SharedPreferences prefs;

    PrefStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
