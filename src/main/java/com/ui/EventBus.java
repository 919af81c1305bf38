/*
 * Buffers posted events and delivers them in update, where each pending event goes to every
 * subscription whose id equals the event id, across all targets, through the one Listener given at
 * construction. While update is delivering, the processing flag diverts removals into a queue that
 * flushRemovals applies afterwards, so the map is not changed under its own iterator. Events
 * posted during delivery land in the other buffer and wait for the next update.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

import java.util.Iterator;

public class EventBus {

    public interface Listener {
        void onCall(int id, Object target, Object[] args);
    }

    private final Listener listener;

    /**
     * Keyed by target in insertion order, so dispatch visits targets in the order they first
     * subscribed.
     */
    OrderedMap<Object, Array<Subscription>> listeners = new OrderedMap();
    /**
     * Removals requested while processing is true; an action of -1 means drop every subscription
     * of the key.
     */
    Array<Removal> removals = new Array(Removal.class);

    Array<PendingEvent> events = new Array(PendingEvent.class);

    Array<PendingEvent> nextEvents = new Array(PendingEvent.class);

    private boolean processing = false;

    public EventBus(Listener listener) {
        this.listener = listener;
    }

    /**
     * Subscriptions are appended without deduplication, so adding the same id and object twice
     * delivers each matching event twice. Unlike removal, adding is never deferred.
     */
    public void addListener(Object target, int id, Object listener) {
        Array<Subscription> listeners = this.listeners.get(target);
        if (listeners == null) {
            listeners = new Array(Subscription.class);
            this.listeners.put(target, listeners);
        }
        listeners.add(new Subscription(id, listener));
    }

    public void removeListeners(Object target) {
        if (processing) {
            removals.add(new Removal(-1, target));
        } else listeners.remove(target);
    }

    public void removeListener(Object target, int id) {
        // During dispatch the removal is queued like removeListeners'.
        if (processing) {
            removals.add(new Removal(id, target));
            return;
        }
        Array<Subscription> listeners = this.listeners.get(target);
        if (listeners != null) {
            // Walking backwards over a snapshot lets removeIndex drop every entry with the id
            // without shifting the indices still to be visited.
            Subscription[] items = listeners.toArray();
            for (int i = items.length - 1; i >= 0; i--) {
                if (items[i].id == id) {
                    listeners.removeIndex(i);
                }
            }
        }
    }

    void dispatch(int event, Object[] data) {
        if (listeners.size <= 0) return;
        Iterator<ObjectMap.Entry<Object, Array<Subscription>>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry<Object, Array<Subscription>> entry = iterator.next();
            for (int i = 0; i < entry.value.size; i++) {
                Subscription listener = entry.value.items[i];
                if (listener.id == event) {
                    // The callback receives the subscription's stored object, not the map key,
                    // along with the event's args.
                    this.listener.onCall(listener.id, listener.target, data);
                }
            }
        }
    }

    void flushRemovals() {
        if (processing) return;
        if (removals.size == 0) return;
        for (int i = 0; i < removals.size; i++) {
            Removal r = removals.items[i];
            // Action -1 clears the whole target; any other action is an id handed to
            // removeListener, which removes at once because processing is false here.
            if (removals.items[i].action == -1) {
                listeners.remove(r.key);
            } else removeListener(r.key, r.action);
        }
        removals.clear();
    }

    public void update() {
        if (events.size > 0) {
            processing = true;
            // nextEvents still holds the batch delivered by the previous update; clearing it
            // before the swap gives post an empty buffer while temp is walked.
            nextEvents.clear();
            Array<PendingEvent> temp = events;
            events = nextEvents;
            nextEvents = temp;
            for (int i = 0; i < temp.size; i++) {
                PendingEvent event = temp.get(i);
                dispatch(event.eventId, event.args);
            }
            processing = false;
        }
        flushRemovals();
    }

    public void post(int event, Object[] args) {
        events.add(new PendingEvent(event, args));
    }

    static class PendingEvent {

        int eventId;
        Object[] args;

        public PendingEvent(int eventId, Object[] args) {
            this.eventId = eventId;
            this.args = args;
        }
    }

    static class Subscription {

        int id;
        Object target;

        Subscription(int id, Object target) {
            this.id = id;
            this.target = target;
        }
    }

    static class Removal {
        int action;
        Object key;

        Removal(int action, Object key) {
            this.action = action;
            this.key = key;
        }
    }
}
