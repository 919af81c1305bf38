package com.ui;

/**
 * Shows the text a layout gives for the page.
 */
class TextWidget extends Track {

    TextWidget(NodeSpec spec, BaseGame root) {
        super(spec);
    }

    @Override
    void render(BaseGame target, BaseGame source, int index, boolean animated) {
        NodeSpec.SlotRule rule = spec.rule(index);
        target.setText(rule.text);
    }
}
