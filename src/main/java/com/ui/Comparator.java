/*
 * Declares an abstract ordering of two layout items that returns a float rather than an int.
 */
package com.ui;

/**
 * Orders two layout items: negative when the first comes first.
 */
abstract class Comparator {
    public abstract float compare(LayoutItem first, LayoutItem second);
}
