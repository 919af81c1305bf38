/*
 * Robolectric tests of AdCache, built straight from a banner order and source cache, with time
 * moved on the shadow system clock. They check that validity ends at the source key's TTL or on
 * close, and that show expires the cache as the cache_ctrl config says. They also check that shows
 * are counted per style and position, and that elapsed readings follow the cache's marks.
 */
package com.calrero.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrero.fwk.utils.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import unnamed.AdOrder;
import unnamed.AdSlot;
import unnamed.AdSource;
import unnamed.AdSourceCache;
import unnamed.AppConfig;
import unnamed.CacheTtl;

/** Instrumented, so that the cache timer's System.currentTimeMillis reads Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calrero.ads")
public class AdCacheTest {

    /**
     * A banner at position 3, initialised directly through init with a source and source cache,
     * with no load call.
     */
    private static AdCache loadedBanner() {
        AdOrder order = new AdOrder(Style.banner).setPosition(3);
        AdCache cache = new AdCache(new AdSlot(order));
        cache.init(new AdSource(Style.banner), new AdSourceCache("banner", order), 3);
        return cache;
    }

    private static void advance(long millis) {
        // Moves Robolectric's clock, which the instrumented package reads.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    @Test
    public void validUntilTheSourceKeysTtlRunsOutOrItCloses() {
        AdCache cache = loadedBanner();
        long ttl = CacheTtl.getTtl("banner");
        assertTrue(ttl > 0);
        // Still valid one millisecond before the TTL and invalid one millisecond later, so expiry
        // falls at exactly the TTL.
        advance(ttl - 1);
        assertTrue(cache.isValid());
        advance(1);
        assertFalse(cache.isValid());

        AdCache closed = loadedBanner();
        closed.close();
        assertFalse(closed.isValid());
    }

    @Test
    public void showExpiresTheCacheWhenCacheCtrlSaysSoOrIsMissing() throws Exception {
        // Reaches the private values object to change cache_ctrl in place; the shipped value is
        // restored at the end.
        JSONObject config = ReflectionHelpers.getField(AppConfig.getInstance(), "values");
        Object shipped = config.get("cache_ctrl");
        AdCache shown = loadedBanner();
        // With the shipped config, show succeeds and invalidates the cache.
        assertTrue(shown.show());
        assertFalse(shown.isValid());

        config.put("cache_ctrl", new JSONObject().put("invalidate_on_show", false));
        AdCache kept = loadedBanner();
        kept.show();
        assertTrue(kept.isValid());

        // A missing key behaves like invalidation turned on.
        config.remove("cache_ctrl");
        AdCache missing = loadedBanner();
        missing.show();
        assertFalse(missing.isValid());
        config.put("cache_ctrl", shipped);
    }

    @Test
    public void showReportsToTheSlotAndElapsedReadingsFollowTheMarks() {
        // Clears the recorder singleton so the show counts below start fresh.
        AdRecorder.instance = null;
        AdCache empty = new AdCache(new AdSlot(new AdOrder(Style.banner)));
        // A cache that was never initialised cannot show and reads 0 for elapsed time.
        assertFalse(empty.show());
        assertEquals(0, empty.getElapsedSinceLap());
        assertEquals(0, empty.getElapsedSinceStop());

        AdCache cache = loadedBanner();
        advance(100);
        // Example: 100 ms after creation, the stop reading is 100.
        assertEquals(100, cache.getElapsedSinceStop());
        advance(50);
        // no show yet: measured from the stop mark
        assertEquals(50, cache.getElapsedSinceLap());
        assertEquals(50, cache.getElapsedSinceEvent());
        // After the 100 ms stop reading, lap, event and create all read 50 rather than 150, so
        // taking that reading moved their marks.
        assertEquals(50, cache.getElapsedSinceCreate());

        cache.show();
        // One show counts once for the banner style and once for position 3.
        assertEquals(1, AdRecorder.getInstance(AppContext.get()).getStyleShows(Style.banner));
        assertEquals(1, AdRecorder.getInstance(AppContext.get()).getPositionShows(3));
        advance(30);
        // After show, lap and create are measured from the show: 30 ms later both read 30.
        assertEquals(30, cache.getElapsedSinceLap());
        assertEquals(30, cache.getElapsedSinceCreate());
    }
}
