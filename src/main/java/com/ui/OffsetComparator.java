package com.ui;

class OffsetComparator extends Comparator {
   @Override
   public float compare(LayoutItem v1, LayoutItem v2) {
      // Compares v1's start offset with v2's end offset, so swapping the arguments does not simply
      // negate the result.
      return v1.startOffset() - v2.endOffset();
   }
}
