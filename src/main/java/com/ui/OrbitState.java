/*
 * Plain mutable state for one orbiting particle; all fields start at 0.
 */
package com.ui;

/**
 * A particle's place on its orbit: angle (radians) and radius, and how fast each changes a second.
 */
class OrbitState {
    float angle;
    float angularVelocity;
    float radius;
    float radiusVelocity;
}
