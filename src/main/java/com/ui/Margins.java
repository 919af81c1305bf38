package com.ui;

/**
 * Plain holder of four side values, each 0 until set.
 */
class Margins {
   float left;
   float top;
   float right;
   float bottom;
}
