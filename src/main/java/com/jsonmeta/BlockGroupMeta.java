/*
 * Data-only shape filled from JSON, with one Offset for each cell.
 */
package com.jsonmeta;

import unnamed.Offset;

/**
 * A block group's shape: its cells as offsets in rows (dx) and columns (dy) from its first cell.
 */
public class BlockGroupMeta {
    public Offset[] points;
}
