/*
 * Resizes the target node to the width and height held by the spec's rule for the given page
 * index.
 */
package com.ui;

/**
 * Shows the size a layout gives for the page.
 */
class SizeWidget extends Track {

    SizeWidget(NodeSpec spec, BaseGame target) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean immediate) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setSize(rule.width, rule.height);
    }
}
