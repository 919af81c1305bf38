package com.ui;

class CountComparator extends Comparator {
   @Override
   public float compare(LayoutItem first, LayoutItem second) {
      // Negative when first's sort key is the smaller one.
      return first.sortKey() - second.sortKey();
   }
}
