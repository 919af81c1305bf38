/*
 * A single running flag, true from construction, that start and stop flip and isRunning reports.
 * Nothing here measures time.
 */
package com.mivinex.master;

/**
 * The game's clock: the player's time runs (seconds of play, the SDK's status and reward times)
 * only while it is started.
 */
public class GameSystem {
    private boolean running = true;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
