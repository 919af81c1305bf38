package com.ui;

/**
 * A particle's motion: its radial and tangential acceleration and its velocity, each 0 until set.
 */
class Margins {
   float radialAcceleration;
   float tangentialAcceleration;
   float velocityY;
   float velocityX;
}
