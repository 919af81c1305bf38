package com.ui;

class CountComparator extends Comparator {
   @Override
   public float compare(LayoutItem v1, LayoutItem v2) {
      // Negative when v1's sort key is the smaller one.
      return v1.sortKey() - v2.sortKey();
   }
}
