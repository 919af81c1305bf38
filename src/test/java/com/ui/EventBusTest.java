/*
 * Checks that EventBus holds posted events until update() and then delivers them in posting order
 * through the one dispatch callback given to its constructor. It also checks that listeners
 * removed from inside that callback still get the current dispatch and are dropped only once it
 * ends.
 */
package com.ui;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Array;

import org.junit.Test;

public class EventBusTest {

    /**
     * Both buses in the second test write into this one list, so the later expected string also
     * includes the earlier calls.
     */
    private final Array<String> calls = new Array<>();
    private EventBus bus;

    @Test
    public void eventsReachSubscribersOnTheNextUpdateInOrder() {
        // The callback records target:id:first-arg, so the expected string shows order and payload
        // together; id 2 was posted before id 1, so B comes first.
        bus = new EventBus((id, target, args) -> calls.add(target + ":" + id + ":" + args[0]));
        bus.addListener("a", 1, "A");
        bus.addListener("b", 2, "B");
        bus.post(2, new Object[]{"x"});
        bus.post(1, new Object[]{"y"});
        assertEquals(0, calls.size);
        bus.update();
        assertEquals("[B:2:x, A:1:y]", calls.toString());
    }

    @Test
    public void removalDuringDispatchWaitsUntilDispatchEnds() {
        bus = new EventBus((id, target, args) -> {
            calls.add(target + ":" + id);
            bus.removeListeners("a");
            bus.post(id, args);
        });
        bus.addListener("a", 1, "A1");
        bus.addListener("a", 1, "A2");
        bus.post(1, null);
        bus.update();
        // both of "a"'s subscriptions still got the event, then "a" is gone
        assertEquals("[A1:1, A2:1]", calls.toString());
        bus.update();
        assertEquals(2, calls.size);

        // one id of a target, removed during dispatch, goes once dispatch ends
        bus = new EventBus((id, target, args) -> {
            calls.add(target + ":" + id);
            bus.removeListener("b", 2);
        });
        bus.addListener("b", 2, "B2");
        bus.addListener("b", 3, "B3");
        bus.post(2, null);
        bus.update();
        // B2 has been removed, so this post reaches no one, while B3's subscription to id 3
        // survived removeListener("b", 2).
        bus.post(2, null);
        bus.post(3, null);
        bus.update();
        assertEquals("[A1:1, A2:1, B2:2, B3:3]", calls.toString());
    }
}
