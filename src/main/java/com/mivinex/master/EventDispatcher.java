/*
 * Registers player-event listeners tagged with an owner key and delivers each event to every
 * listener of its type, either at once through dispatchNow or through a queue that dispatchPending
 * drains. Runnable and ad-reward listeners are wrapped into the common PlayerCallback form.
 * SnapshotArray lets a callback add or remove listeners during delivery without disturbing the
 * loop.
 */
package com.mivinex.master;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * The player's events: listeners kept under an owner key, events sent at once or queued until
 * dispatchPending. Events queued while the queue is sent wait for the next call.
 */
class EventDispatcher {
    private static class Listener {
        final Object key;
        final PlayerEventType event;
        final Player.PlayerCallback callback;

        Listener(Object key, PlayerEventType event, Player.PlayerCallback callback) {
            this.key = key;
            this.event = event;
            this.callback = callback;
        }
    }

    /**
     * Listeners run in the order they were added.
     */
    private final SnapshotArray<Listener> listeners = new SnapshotArray<>(Listener.class);
    /**
     * Two parallel queues: entry i of pendingArgs belongs to entry i of pendingEvents.
     */
    private final Array<PlayerEventType> pendingEvents = new Array<>(PlayerEventType.class);
    private final Array<Object[]> pendingArgs = new Array<>(Object[].class);

    void addRunnableListener(Object key, PlayerEventType event, Runnable runnable) {
        // The event's args are ignored.
        addCallbackListener(key, event, args -> runnable.run());
    }

    void addCallbackListener(Object key, PlayerEventType event, Player.PlayerCallback callback) {
        listeners.add(new Listener(key, event, callback));
    }

    void addAdRewardListener(Object key, PlayerEventType event, Player.AdRewardCallback callback) {
        // Expects args[0] to hold the AdPointId.
        addCallbackListener(key, event, args -> callback.run((AdPointId) args[0]));
    }

    void removeListeners(Object key) {
        // Goes backwards so removals skip no entries; it compares keys by identity and removes all
        // of the owner's listeners, whatever their event.
        for (int i = listeners.size - 1; i >= 0; i--) {
            if (listeners.get(i).key == key)
                listeners.removeIndex(i);
        }
    }

    void dispatch(PlayerEventType event, Object[] args) {
        pendingEvents.add(event);
        pendingArgs.add(args);
    }

    void dispatchNow(PlayerEventType event, Object[] args) {
        // begin() takes a snapshot and n is fixed at the start, so listeners added or removed by a
        // callback count only from the next delivery.
        Listener[] items = listeners.begin();
        for (int i = 0, n = listeners.size; i < n; i++) {
            if (items[i].event == event)
                items[i].callback.run(args);
        }
        listeners.end();
    }

    void dispatchPending() {
        // Copying and then clearing before delivery is what makes events queued by callbacks wait
        // for the next call instead of joining this loop.
        PlayerEventType[] events = pendingEvents.toArray();
        Object[][] args = pendingArgs.toArray();
        pendingEvents.clear();
        pendingArgs.clear();
        for (int i = 0; i < events.length; i++)
            dispatchNow(events[i], args[i]);
    }
}
