/*
 * left, startOffset and sortKey all give pos, while right and endOffset give pos + size, so items
 * sort by where they start.
 */
package com.ui;

/**
 * A value along one axis that a Constraint moves: pos, a place or a length, capped at maxValue when
 * that is above 0. The comparators see it as the extent of length size that starts at pos.
 */
class LayoutItem {
    float pos;
    float size;
    float maxValue;

    float left() {
        return pos;
    }

    float right() {
        return pos + size;
    }

    float startOffset() {
        return pos;
    }

    float endOffset() {
        return pos + size;
    }

    float sortKey() {
        return pos;
    }
}
