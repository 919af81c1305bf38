/*
 * Metadata for the guide read from JSON: one entry for each guide stage, holding the preset board,
 * the tray and the hint target.
 */
package com.jsonmeta;

/**
 * The three guide stages, for guide steps 0, 1 and 2.
 */
public class GuideStageMeta {
    public GuideStageEntry stage1;
    public GuideStageEntry stage2;
    public GuideStageEntry stage3;

    /**
     * A guide stage: the board ("row,col,colour|..."), the tray ("g0|g1|g2"), the colour (1-7) of
     * the group groupKey, the target cell of the first piece and the finger's end in cells.
     */
    public static class GuideStageEntry {
        public String groupKey;
        public int colorKey;
        public String blocks;
        public String groups;
        /**
         * xIndex and yIndex name a board cell, while endX and endY are floats, so the finger can
         * stop between cells.
         */
        public int xIndex;
        public int yIndex;
        public float endX;
        public float endY;
    }
}
