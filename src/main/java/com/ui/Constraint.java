/*
 * Declares an abstract rule that moves an item using a reference item and a from and to pair of
 * items.
 */
package com.ui;

/**
 * Moves layout items by a rule; relative rules work in proportion rather than by amount.
 */
abstract class Constraint {
    boolean relative;

    public abstract void apply(LayoutItem reference, LayoutItem item, LayoutItem from, LayoutItem to);
}
