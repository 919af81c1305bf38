/*
 * Walks a layout's JSON once, when the object is constructed, and gathers the names of the images
 * and fonts it uses into group, keeping each name once.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * A UI layout as read from its file, and the images and fonts it names.
 */
public class ResourceInfo {
    public final JsonValue layout;
    public final Group group = new Group();

    public static class Group {
        public final Array<String> textures = new Array<>(String.class);
        public final Array<String> fonts = new Array<>(String.class);
        public final Array<String> sounds = new Array<>(String.class);
    }

    ResourceInfo(JsonValue layout) {
        this.layout = layout;
        collect(layout);
    }

    private void collect(JsonValue value) {
        // Every string field named image or font is taken, at any depth and inside arrays; the
        // search goes below every other field. Two nodes that both name "a" give a single "a".
        for (JsonValue child = value.child; child != null; child = child.next) {
            if (child.isString() && "image".equals(child.name) && !group.textures.contains(child.asString(), false))
                group.textures.add(child.asString());
            else if (child.isString() && "font".equals(child.name) && !group.fonts.contains(child.asString(), false))
                group.fonts.add(child.asString());
            else
                collect(child);
        }
    }
}
