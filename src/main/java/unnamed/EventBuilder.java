/*
 * Collects an event's name and parameters, each put returning the builder so calls chain, and on
 * send writes the whole event as one info log line built by toString. The LinkedHashMap keeps keys
 * in the order first put. Putting a key again overwrites its value but keeps its first position.
 */
package unnamed;

import android.util.Log;

import com.calrero.fwk.utils.TimeUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: its name and values, in the order put. A date is sent as its text.
 */
public class EventBuilder {

    private static final String TAG = "EventTracker";

    private final String name;
    private final boolean raw;
    private final Map<String, Object> params = new LinkedHashMap<>();

    /**
     * Package-private: events are made through EventTracker's createEvent and createRawEvent.
     */
    EventBuilder(String name, boolean raw) {
        this.name = name;
        this.raw = raw;
    }

    public EventBuilder put(String key, Number value) {
        params.put(key, value);
        return this;
    }

    public EventBuilder put(String key, Boolean value) {
        params.put(key, value);
        return this;
    }

    public EventBuilder put(String key, Date value) {
        params.put(key, TimeUtils.format(value));
        return this;
    }

    public EventBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** The event's value, such as the start mode. */
    public EventBuilder put(String value) {
        return put("value", value);
    }

    public EventBuilder putDuration(long seconds) {
        // The long boxes to a Long and goes through the Number overload.
        return put("duration", seconds);
    }

    /** The live values: what is put here is sent too. */
    public Map<String, Object> getParams() {
        // The map itself is returned, not a copy, so changes made through it reach the logged
        // text.
        return params;
    }

    public void send() {
        Log.i(TAG, toString());
    }

    @Override
    public String toString() {
        // Example: a raw event "start" with put("cold") prints as: raw start {value=cold}.
        return (raw ? "raw " : "") + name + " " + params;
    }
}
