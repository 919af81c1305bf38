/*
 * Writes the text held by the spec's rule for the page index into the target node.
 */
package com.ui;

/**
 * Shows the text a layout gives for the page.
 */
class TextWidget extends Track {

    TextWidget(NodeSpec spec, BaseGame target) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean immediate) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setText(rule.text);
    }
}
