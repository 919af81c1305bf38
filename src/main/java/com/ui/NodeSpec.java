/*
 * Each NodeSpec holds the rules of one field group for one controller. rule(page) gives what a
 * Track shows for that page, falling back to the built look. ResourceRegistry fills slots and
 * slotIndices side by side, so index i in both describes the same page.
 */
package com.ui;

/**
 * What a layout says one kind of a node's look (the type) is on each page of one controller (the
 * slot). Pages with no rule of their own take the default rule, the node's look as built.
 */
class NodeSpec {
    enum Type {
        Color, Look, Size, Icon, Text, XY, Display
    }

    Type type;
    int slot;
    int pageCount;
    SlotRule defaultSlot;
    SlotRule[] slots;
    /** The page of each rule in slots. */
    int[] slotIndices;

    static class SlotRule {
        float x, y, width, height, alpha, rotation;
        boolean visible;
        String image, text;
    }

    /** A rule that also holds the tint, 0xRRGGBB. */
    static class ValueSlot extends SlotRule {
        int value;
    }

    SlotRule rule(int page) {
        // This is a linear search by page number: the first rule whose index matches wins, and the
        // default is returned when none matches.
        for (int i = 0; i < slotIndices.length; i++) {
            if (slotIndices[i] == page)
                return slots[i];
        }
        return defaultSlot;
    }
}
