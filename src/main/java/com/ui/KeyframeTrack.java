package com.ui;

class KeyframeTrack extends Track {
   int[] slotValues;

   KeyframeTrack(NodeSpec spec, BaseGame target) {
      super(spec);
      this.slotValues = new int[this.pageCount];
      int i;

      // Every slot starts at the default value or, with no default, at target.randomColor().
      // Explicit slots then override.
      if(spec.defaultSlot != null) {
         // The default rule must be a ValueSlot, or the cast throws.
         int defaultValue = ((NodeSpec.ValueSlot)spec.defaultSlot).value;
         for(i = 0; i < this.slotValues.length; ++i)  {
            this.slotValues[i] = defaultValue;
         }
      }
      else {
         for(i = 0; i < this.slotValues.length; ++i) {
            this.slotValues[i] = target.randomColor();
         }
      }

      if(spec.slots != null) {
         for(i = 0; i < spec.slotIndices.length; ++i) {
            int index = spec.slotIndices[i];
            // Indices of -1, or at or past the page count, are skipped.
            if(index < this.slotValues.length && index != -1) {
               this.slotValues[index] = ((NodeSpec.ValueSlot)spec.slots[i]).value;
            }
         }
      }
   }

   @Override
   void render(BaseGame target, BaseGame source, int index, boolean immediate) {
      // index must be below pageCount.
      target.setColor(this.slotValues[index]);
   }
}
