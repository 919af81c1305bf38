/*
 * A mutable pair of float coordinates, both starting at 0.
 */
package com.ui;

/**
 * A place, x and y.
 */
class Point {
    float x;
    float y;
}
