/*
 * Keeps a back-reference to its Player, set by attach, plus a Monitor whose enabled flag starts
 * false. load and update are empty hooks at this level.
 */
package com.mivinex.master;

/**
 * The player's state beside its modules: loaded with the player and updated every frame; its
 * monitor is switched on when the player starts.
 */
public class PlayerState {
    public final Monitor monitor = new Monitor();
    Player player;

    void attach(Player player) {
        this.player = player;
    }

    void load() {
    }

    void update(float delta) {
    }

    /**
     * Monitor is a bare public switch: setEnabled and a direct write to enabled have the same
     * effect.
     */
    public static class Monitor {
        public boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
