package com.ui;

class OffsetComparator extends Comparator {
   @Override
   public float compare(LayoutItem first, LayoutItem second) {
      // Compares first's start offset with second's end offset, so swapping the arguments does not
      // simply negate the result.
      return first.startOffset() - second.endOffset();
   }
}
