/*
 * Collects sound paths between updates and drops repeated paths by value. On update it plays each
 * collected path once through the app's audio manager and then empties the list. clear drops
 * pending sounds without playing them.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

/**
 * The app's sounds asked for between two updates: each plays once on the next update, however
 * often it was asked for.
 */
public class TimerManager {
    private final GameApp app;
    private final Array<String> sounds = new Array<>(String.class);

    public TimerManager(GameApp app) {
        this.app = app;
    }

    public void play(String soundPath) {
        // contains with false compares by equals, so two equal path strings count as one request.
        if (!sounds.contains(soundPath, false))
            sounds.add(soundPath);
    }

    public void update(float delta) {
        for (int i = 0; i < sounds.size; i++)
            app.audioManager.playSound(sounds.items[i]);
        sounds.clear();
    }

    public void clear() {
        sounds.clear();
    }
}
