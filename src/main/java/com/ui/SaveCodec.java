/*
 * Passes save record text through unchanged in both directions, so the stored preference holds the
 * record exactly as it was written.
 */
package com.ui;

/**
 * The form save records take in preferences: the record text itself, kept readable.
 */
public class SaveCodec {

    public static String encode(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
