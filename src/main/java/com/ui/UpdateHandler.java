/*
 * Holds update listeners in a SnapshotArray. update iterates the snapshot taken by begin, so
 * listeners added or removed during a pass take effect from the next pass. fire runs one pass with
 * a zero delta.
 */
package com.ui;

import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Calls its listeners' update: every frame for the app's updaters, or at once on fire (with 0
 * seconds), as for the language listeners. Listeners may be added or removed while they are called.
 */
public class UpdateHandler {
    public interface Listener {
        void update(float delta);
    }

    private final SnapshotArray<Listener> listeners = new SnapshotArray<>(Listener.class);

    public void add(Listener listener) {
        // The identity check keeps one entry per listener, so adding a listener twice does not
        // call it twice per pass.
        if (!listeners.contains(listener, true))
            listeners.add(listener);
    }

    public void remove(Listener listener) {
        listeners.removeValue(listener, true);
    }

    public void update(float delta) {
        Listener[] items = listeners.begin();
        // n is read once, and the snapshot holds exactly the listeners present when begin was
        // called.
        for (int i = 0, n = listeners.size; i < n; i++)
            items[i].update(delta);
        listeners.end();
    }

    public void fire() {
        update(0f);
    }
}
