/*
 * Hands out builders from one eagerly created instance. The tracker keeps no state; each call
 * returns a fresh EventBuilder whose raw flag records which method made it.
 */
package unnamed;

/**
 * Analytics events. Each event sent is recorded to the log under the tag "EventTracker"; a raw
 * event is marked as such.
 */
public class EventTracker {

    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public EventBuilder createEvent(String name) {
        return new EventBuilder(name, false);
    }

    public EventBuilder createRawEvent(String name) {
        return new EventBuilder(name, true);
    }
}
