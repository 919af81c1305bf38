/*
 * One growing SpannableStringBuilder plus the start of the last appended segment. create returns
 * that builder itself, so later appends still change text already handed out.
 */
package com.rallevik.cash.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Builds styled text segment by segment; a style applies to the segment appended last.
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int segmentStart;

    public SpanUtils append(CharSequence text) {
        segmentStart = builder.length();
        builder.append(text);
        return this;
    }

    /** Font size of the last segment, in dp. */
    public SpanUtils setFontSize(int size) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends outside the span, so the size stays on this
        // segment. Before any append, the range is 0 to 0.
        builder.setSpan(new AbsoluteSizeSpan(size, true), segmentStart, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence create() {
        return builder;
    }
}
