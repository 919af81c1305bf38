/*
 * Holds one untyped style object that a layout attaches to a node.
 */
package com.ui;

/**
 * The style a layout gives a node, of the node type's own kind (a ScrollableList's is a
 * WidgetStyle), or null.
 */
class ContentGroup {
    Object style;
}
