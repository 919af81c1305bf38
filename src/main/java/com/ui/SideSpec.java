/*
 * Reads one side specification: an index, then a count of side/flag pairs, with a default pair of
 * sides when the count is not positive.
 */
package com.ui;

class SideSpec {
    int index;
    SideType[] sides;
    boolean[] flags;

    void readFrom(DataReader reader) {
        this.index = reader.readInt();
        byte sideCount = reader.readByte();
        // The count is a signed byte, so stored values 128 to 255 read as negative and, like 0,
        // select the default width_width and height_height sides with both flags false.
        if(sideCount > 0) {
            SideType[] enumVals = SideType.values();
            this.sides = new SideType[sideCount];
            this.flags = new boolean[sideCount];
            int i;
            for(i = 0; i < sideCount; ++i) {
                this.sides[i] = enumVals[reader.readByte()];
                this.flags[i] = reader.readBoolean();
            }
        }
        else {
            this.sides = new SideType[]{SideType.width_width, SideType.height_height};
            this.flags = new boolean[]{false, false};
        }
    }
}
