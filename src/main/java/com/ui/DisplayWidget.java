package com.ui;

/**
 * Shows the visibility a layout gives for the page.
 */
class DisplayWidget extends Track {

    DisplayWidget(NodeSpec spec, BaseGame root) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean animated) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setVisible(rule.visible);
    }
}
