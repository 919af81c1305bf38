/*
 * Mutable holder for an offset, an x scale, a z order and an alpha value.
 */
package com.ui;

class Placement {
   public float offsetX;
   public float offsetY;
   public float scaleX;
   public int zOrder;
   public float alpha;
}
