package com.ui;

/**
 * Constraint that shifts an item's position by the change between two other items,
 * optionally scaled relative to a reference item, and clamps the result to the
 * item's maximum when one is set.
 */
class ProgressClamp extends Constraint {
   @Override
   public void apply(LayoutItem reference, LayoutItem item, LayoutItem from, LayoutItem to) {
      float delta = to.pos - from.pos;
      if(this.relative) {
         // Scales the change by reference.pos / from.pos. A zero from.pos gives an infinite or NaN
         // float, not an exception.
         delta = reference.pos * delta / from.pos;
      }

      // A maxValue of zero or less means no cap. With a cap, pos 8, max 10 and delta 5 stop at 10.
      if(item.maxValue > 0f && item.pos + delta > item.maxValue) {
         item.pos = item.maxValue;
      }
      else {
         item.pos += delta;
      }
   }
}
