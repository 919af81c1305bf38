package com.ui;

/**
 * A comparator of where items lie against each other.
 */
abstract class LayoutComparator extends Comparator {
}
