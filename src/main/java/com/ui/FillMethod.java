/*
 * Lists the ways an image can be partly shown; None means it is drawn whole.
 */
package com.ui;

/**
 * How an image is filled in part: not at all, or along an axis, or around its centre.
 */
enum FillMethod {
    None, Horizontal, Vertical, Radial
}
