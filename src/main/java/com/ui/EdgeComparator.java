/*
 * Scores two layout items by the gap between the first's right edge and the second's left edge.
 */
package com.ui;

class EdgeComparator extends LayoutComparator {
   @Override
   public float compare(LayoutItem first, LayoutItem second) {
      return first.right() - second.left();
   }
}
