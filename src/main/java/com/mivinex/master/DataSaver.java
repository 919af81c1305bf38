/*
 * Loads the save once at construction and keeps one GameData object that the game changes in
 * place. save encodes it with SaveCodec into the preferences, and the dirty flag lets many changes
 * be written in one go.
 */
package com.mivinex.master;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.jsonmeta.GameData;
import com.ui.SaveCodec;

/**
 * Keeps the save, com.jsonmeta.GameData, as JSON text under "data" in the "GameData" preferences.
 * A new player starts from GameData's defaults.
 */
public class DataSaver {
    private final Preferences prefs = Gdx.app.getPreferences("GameData");
    private final Json json = new Json();
    private final GameData data;
    private boolean dirty;

    public DataSaver() {
        String text = SaveCodec.decode(prefs.getString("data", ""));
        // Parsing replaces the defaults with stored values only for the fields present in the
        // text.
        data = text.isEmpty() ? new GameData() : json.fromJson(GameData.class, text);
    }

    public Object getData() {
        // Returns the live object, not a copy; callers cast it to GameData, and their changes are
        // what save writes.
        return data;
    }

    /** Writes the save; with flush also to storage at once. */
    public void save(boolean flush) {
        prefs.putString("data", SaveCodec.encode(json.toJson(data, GameData.class)));
        if (flush)
            prefs.flush();
        // Any save clears dirty, including one without flush.
        dirty = false;
    }

    /** The save has changed and is written by the next saveIfDirty. */
    public void markDirty() {
        dirty = true;
    }

    public void saveIfDirty() {
        if (dirty)
            save(true);
    }
}
