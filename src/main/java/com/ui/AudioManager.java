/*
 * soundEnabled is read from the shared GameApp on every call, so turning it off silences the very
 * next sound.
 */
package com.ui;

/**
 * Plays the game's sounds, while the sound setting is on.
 */
public class AudioManager {

    public void playSound(String name) {
        GameApp app = GameApp.instance;
        if (app.settings.soundEnabled)
            app.assets.sound(name).play();
    }
}
