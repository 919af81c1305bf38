/*
 * Three horizontal alignments; no other values exist.
 */
package com.ui;

public enum AlignType {
    Left, Center, Right
}
