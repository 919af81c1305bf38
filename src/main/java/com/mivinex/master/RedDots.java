/*
 * Stores, per button key, the day of the last click in the "RedDots" preferences, and a dot shows
 * whenever that stored day differs from today. Each record call reports to the SDK first and then
 * stores today, so the dot hides until the local date changes.
 */
package com.mivinex.master;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.mivinex.sdk.SdkApi;

/**
 * The red dots of the scratch and spin buttons: a dot shows until its button is clicked, and again
 * from the next day. Clicks are counted to the SDK with whether the dot showed.
 */
public class RedDots {
    public final RedDot scratchRed = new RedDot("scratch");
    public final RedDot spinRed = new RedDot("spin");
    public final ClickStats clickStats = new ClickStats();
    private final SdkApi sdk;

    public RedDots(SdkApi sdk) {
        this.sdk = sdk;
    }

    private static Preferences prefs() {
        return Gdx.app.getPreferences("RedDots");
    }

    /** Days since 1970 on the device's clock, in its time zone. */
    static long today() {
        long now = System.currentTimeMillis();
        // Adding the zone offset before dividing by the 86400000 ms in a day makes the count roll
        // over at local midnight. For example, with a +8 h offset, 20:00 UTC already counts as the
        // next day.
        return (now + java.util.TimeZone.getDefault().getOffset(now)) / 86400000L;
    }

    public static class RedDot {
        private final String key;

        RedDot(String key) {
            this.key = key;
        }

        public boolean isShown() {
            // A key never written reads as -1, which never equals a day count after 1970, so an
            // unclicked button shows its dot.
            return prefs().getLong(key, -1) != today();
        }

        void click() {
            prefs().putLong(key, today()).flush();
        }
    }

    public class ClickStats {
        /** shown is 1 when the dot showed. */
        public void recordScratchClick(int shown) {
            record(scratchRed, shown);
        }

        public void recordSpinClick(int shown) {
            record(spinRed, shown);
        }

        private void record(RedDot dot, int shown) {
            // The event name is "c_" plus the dot's key, for example "c_scratch". shown goes to
            // the SDK as value1.
            sdk.onTrackEvent(512, "c_" + dot.key, shown, null, null);
            dot.click();
        }
    }
}
