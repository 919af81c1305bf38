/*
 * Vertical placement of content: top, middle or bottom.
 */
package com.ui;

public enum VertAlignType {
    Top, Middle, Bottom
}
