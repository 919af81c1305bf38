/*
 * Holds a grid's settings and its cells, each with a row, column, spans, weight, style and
 * padding.
 */
package com.ui;

class GridLayout {
   boolean autoSize;
   float originX;
   float originY;
   Cell[] cells;
   float spacing;

   static class Cell {
      float weight;
      int row;
      int column;
      int rowSpan;
      int colSpan;
      CellStyle style;
      float padding;

      Cell() {
      }

      /**
       * Copies every field, so the copy shares the source cell's style reference.
       */
      Cell(Cell other) {
         this.weight = other.weight;
         this.row = other.row;
         this.column = other.column;
         this.rowSpan = other.rowSpan;
         this.colSpan = other.colSpan;
         this.style = other.style;
         this.padding = other.padding;
      }
   }
}
