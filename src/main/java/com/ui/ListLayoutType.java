/*
 * Holds one constant for each of the five placings, named in the order the comment lists them.
 */
package com.ui;

/**
 * How a ScrollableList places its items: in one column or row, in rows or columns that wrap, or in
 * rows that wrap onto pages of the list's size, side by side.
 */
public enum ListLayoutType {
    SingleColumn, SingleRow, FlowHorizontal, FlowVertical, Pagination
}
