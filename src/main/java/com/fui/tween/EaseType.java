/*
 * Maps each named easing to a libGDX Interpolation, which apply uses to turn linear progress from
 * 0 to 1 into eased progress.
 */
package com.fui.tween;

import com.badlogic.gdx.math.Interpolation;

/**
 * The easing curves tweens are given. Back eases overshoot by Penner's 1.70158.
 */
public enum EaseType {
    QuadIn(Interpolation.pow2In),
    QuadOut(Interpolation.pow2Out),
    QuadInOut(Interpolation.pow2),
    QuintOut(Interpolation.pow5Out),
    /**
     * These curves leave the range 0 to 1 for part of the run, so the tweened values briefly pass
     * their start or end.
     */
    BackIn(new Interpolation.SwingIn(1.70158f)),
    BackOut(new Interpolation.SwingOut(1.70158f));

    private final Interpolation curve;

    EaseType(Interpolation curve) {
        this.curve = curve;
    }

    public float apply(float progress) {
        return curve.apply(progress);
    }
}
