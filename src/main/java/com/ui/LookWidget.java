/*
 * render reads the rule for the page index from its spec and sets the target's alpha and rotation
 * at once; pages with no rule of their own restore the built look.
 */
package com.ui;

/**
 * Shows the alpha and rotation a layout gives for the page.
 */
class LookWidget extends Track {

    LookWidget(NodeSpec spec, BaseGame target) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean immediate) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setAlpha(rule.alpha);
        target.setRotation(rule.rotation);
    }
}
