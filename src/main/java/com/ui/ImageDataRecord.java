/*
 * Reads an image record from a DataReader in a fixed field order, where some fields are present
 * only when an earlier flag or enum value says so.
 */
package com.ui;

class ImageDataRecord implements Readable {
   boolean hasIndex;
   int index;
   FlipType flip;
   FillMethod fillMethod;
   byte fillSteps;
   boolean fillFlag;
   float fillAmount;
   ObjectType type;

   @Override
   public void read(DataReader reader, int version) {
      this.type = ObjectType.Image;
      reader.checkTag(version, 5);

      this.hasIndex = reader.readBoolean();
      if(this.hasIndex) {
         this.index = reader.readVarInt();
      }

      // Enum bytes are ordinals into values(); a byte outside the range, including a negative one,
      // throws ArrayIndexOutOfBoundsException.
      this.flip = FlipType.values()[reader.readByte()];
      this.fillMethod = FillMethod.values()[reader.readByte()];
      // With FillMethod.None the three fill fields are not read and keep whatever values they
      // already held.
      if(this.fillMethod != FillMethod.None) {
         this.fillSteps = reader.readByte();
         this.fillFlag = reader.readBoolean();
         this.fillAmount = reader.readFloat();
      }
   }
}
