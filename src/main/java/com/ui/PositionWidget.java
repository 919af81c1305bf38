package com.ui;

/**
 * Shows the position a layout gives for the page.
 */
class PositionWidget extends Track {

    PositionWidget(NodeSpec spec, BaseGame target) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean immediate) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setPosition(rule.x, rule.y);
    }
}
