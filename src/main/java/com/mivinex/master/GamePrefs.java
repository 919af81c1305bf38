/*
 * Reads booleans from the libGDX preferences named "GamePrefs" and lets SdkApi.configBool give the
 * final answer. load must run before getBool or setRatingShown, because prefs stays null until
 * then.
 */
package com.mivinex.master;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.mivinex.sdk.SdkApi;

/**
 * The game's own switches, in the "GamePrefs" preferences, over which the SDK's flags ("testmode")
 * win.
 */
public class GamePrefs {
    private final SdkApi sdk;
    private Preferences prefs;

    public GamePrefs(SdkApi sdk) {
        this.sdk = sdk;
    }

    public void load() {
        prefs = Gdx.app.getPreferences("GamePrefs");
    }

    public boolean getBool(String key, boolean def) {
        // The stored value, or def when the key is absent, is passed only as the default to
        // configBool, and configBool's answer is what gets returned.
        return sdk.configBool(key, prefs.getBoolean(key, def));
    }

    public void setRatingShown(boolean shown) {
        // flush writes the flag to storage at once instead of waiting for a later flush.
        prefs.putBoolean("ratingShown", shown).flush();
    }
}
