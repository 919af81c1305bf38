package com.ui;

/**
 * Constraint that shifts an item's position by the change between two other items,
 * optionally scaled relative to a reference item, and clamps the result to the
 * item's maximum when one is set.
 */
class ProgressClamp extends Constraint {
   @Override
   public void apply(LayoutItem target, LayoutItem left, LayoutItem right, LayoutItem child) {
      float delta = child.pos - right.pos;
      if(this.relative) {
         // Scales the change by target.pos / right.pos. A zero right.pos gives an infinite or NaN
         // float, not an exception.
         delta = target.pos * delta / right.pos;
      }

      // A maxValue of zero or less means no cap. With a cap, pos 8, max 10 and delta 5 stop at 10.
      if(left.maxValue > 0f && left.pos + delta > left.maxValue) {
         float remaining = left.maxValue - left.pos;
         left.pos = left.maxValue;
      }
      else {
         left.pos += delta;
      }
   }
}
