package com.ui;

class KeyframeTrack extends Track {
   int[] slotValues;

   KeyframeTrack(NodeSpec spec, BaseGame ctx) {
      super(spec);
      this.slotValues = new int[this.slotCount];
      NodeSpec.SlotRule defaultSlot = spec.defaultSlot;
      int i;

      // Every slot starts at the default value or, with no default, at ctx.randomInt(). Explicit
      // slots then override.
      if(defaultSlot != null) {
         // The default rule must be a ValueSlot, or the cast throws.
         int defaultValue = ((NodeSpec.ValueSlot)spec.defaultSlot).value;
         for(i = 0; i < this.slotValues.length; ++i)  {
            this.slotValues[i] = defaultValue;
         }
      }
      else {
         for(i = 0; i < this.slotValues.length; ++i) {
            this.slotValues[i] = ctx.randomInt();
         }
      }

      if(spec.slots != null) {
         for(i = 0; i < spec.slotIndices.length; ++i) {
            int index = spec.slotIndices[i];
            // Indices of -1, or at or past the slot count, are skipped.
            if(index < this.slotValues.length && index != -1) {
               this.slotValues[index] = ((NodeSpec.ValueSlot)spec.slots[i]).value;
            }
         }
      }
   }

   @Override
   void render(BaseGame target, BaseGame source, int index, boolean animated) {
      // index must be below slotCount.
      int slotValue = this.slotValues[index];
      target.update(slotValue);
   }
}
