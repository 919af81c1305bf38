/*
 * A Track that sets the target's image from the spec's rule for the selected page index; source
 * and immediate are ignored.
 */
package com.ui;

/**
 * Shows the image a layout gives for the page.
 */
class IconWidget extends Track {

    IconWidget(NodeSpec spec, BaseGame target) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean immediate) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setImage(rule.image);
    }
}
