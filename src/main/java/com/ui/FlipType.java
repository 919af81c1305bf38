/*
 * Lists the axes an image can be mirrored on; None means neither and Both means both.
 */
package com.ui;

/**
 * How an image is turned over.
 */
enum FlipType {
    None, Horizontal, Vertical, Both
}
