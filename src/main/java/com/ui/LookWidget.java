package com.ui;

/**
 * Shows the alpha and rotation a layout gives for the page.
 */
class LookWidget extends Track {

    LookWidget(NodeSpec spec, BaseGame root) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean animated) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setAlpha(rule.alpha);
        target.setRotation(rule.rotation);
    }
}
