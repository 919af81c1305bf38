package com.ui;

/**
 * Shows the size a layout gives for the page.
 */
class SizeWidget extends Track {

    SizeWidget(NodeSpec spec, BaseGame root) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean animated) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setSize(rule.width, rule.height);
    }
}
