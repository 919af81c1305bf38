/*
 * Records a start and end point plus an optional fixed point, and moves a renderer's pen to one of
 * them; in each draw method a bound fixed point is checked first and takes precedence over start
 * and end.
 */
package com.ui;

class SegmentLink extends Link {
   Point fixed;
   Point start;
   Point end;

   /**
    * Both arguments must be Point objects, or the casts throw ClassCastException.
    */
   @Override
   void bind(Object first, Object second) {
      this.start = (Point)first;
      this.end = (Point)second;
   }

   @Override
   void bindFixed(Object point) {
      this.fixed = (Point)point;
   }

   @Override
   void drawSegment(BaseGame renderer) {
      if(this.fixed == null) {
         renderer.moveTo(this.start.x, this.start.y);
      }
   }

   @Override
   void drawAll(BaseGame renderer) {
      if(this.fixed != null) {
         renderer.moveTo(this.fixed.x, this.fixed.y);
      }
      else {
         renderer.moveTo(this.start.x, this.start.y);
      }
   }

   @Override
   void drawLerp(BaseGame renderer, float s) {
      // Linear interpolation from start to end: start (0,0), end (10,4) and s 0.5 give (5,2).
      if(this.fixed == null) {
         renderer.moveTo(this.start.x + (this.end.x - this.start.x) * s, this.start.y + (this.end.y - this.start.y) * s);
      }
      else if(s == 1f)  {
         renderer.moveTo(this.fixed.x, this.fixed.y);
      }
   }
}
