/*
 * A Track that sets the target's visibility from the spec's rule for the selected page index;
 * source and immediate are ignored.
 */
package com.ui;

/**
 * Shows the visibility a layout gives for the page.
 */
class DisplayWidget extends Track {

    DisplayWidget(NodeSpec spec, BaseGame target) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean immediate) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setVisible(rule.visible);
    }
}
