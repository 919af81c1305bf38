/*
 * A plain mutable settings object for a scrolling list. Its defaults are a single column, visible
 * overflow, top and left alignment, and, once a ScrollStyle exists, vertical scrolling with
 * bounce. scroll and children stay null unless set, and each ChildStyle may nest its own
 * WidgetStyle.
 */
package com.ui;

/**
 * The style of a ScrollableList, as a layout's "style" gives it (README, "UI layouts"): padding,
 * how items are placed and aligned, what happens beyond its bounds, how it scrolls, and items.
 */
public class WidgetStyle {
    public boolean hasPadding;
    public float paddingTop, paddingLeft, paddingBottom, paddingRight;
    public ListLayoutType layoutType = ListLayoutType.SingleColumn;
    public int horizontalSpacing, verticalSpacing;
    public OverflowType overflow = OverflowType.Visible;
    public VertAlignType verticalAlign = VertAlignType.Top;
    public AlignType alignment = AlignType.Left;
    /** Items take the list's width in a column, its height in a row. */
    public boolean fillCross;
    /** Items a column or row holds at most; 0 for no limit. */
    public short maxColumnItems, maxRowItems;
    public ScrollStyle scroll;
    public ChildStyle[] children;

    public static class ScrollStyle {
        public boolean bounce = true;
        public ScrollType type = ScrollType.Vertical;
        /**
         * All of these are 0 unless the layout sets them.
         */
        public int columns, rows, pageWidth, pageHeight;
        public boolean lockDirection;
        public boolean paginated;
    }

    /** An item: a node of a registered type, with its own style and its label's text. */
    public static class ChildStyle {
        public String typeName;
        public WidgetStyle style;
        public String text;
    }
}
