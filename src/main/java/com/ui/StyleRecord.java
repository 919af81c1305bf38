/*
 * Wraps a single CellStyle, created with the record and never replaced since the field is final.
 */
package com.ui;

/**
 * A style looked up by its key.
 */
public class StyleRecord {
    public final CellStyle style = new CellStyle();
}
