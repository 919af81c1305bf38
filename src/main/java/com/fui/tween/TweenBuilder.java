/*
 * Static factories that build a Tween of each kind and set its end values, ease, callback or child
 * steps. None of them sets a target; the caller, or a group's setTarget, must supply it before the
 * tween begins. Several names are aliases that build the same tween. One-value kinds keep their
 * end value in toX and leave toY at 0.
 */
package com.fui.tween;

/**
 * Makes tweens. "To" tweens start from the node's value when they begin. The value of easeTo,
 * tweenTo, valueTo and snapTo is the node's own: a label's shown number, a progress bar's value,
 * else the scale.
 */
public class TweenBuilder {

    /**
     * Shared by all value tweens: x and y become the end values, or for MOVE_BY and SHAKE the
     * offset and the amplitude; a null ease gives linear progress.
     */
    private static Tween make(int kind, float duration, float x, float y, EaseType ease) {
        Tween tween = new Tween(kind, duration);
        tween.toX = x;
        tween.toY = y;
        tween.ease = ease;
        return tween;
    }

    /**
     * A group gets duration 0 and takes its length from its children alone; the varargs array is
     * kept as given, and a group with no steps finishes on its first step.
     */
    private static Tween group(int kind, Tween[] steps) {
        Tween tween = new Tween(kind, 0);
        tween.steps = steps;
        return tween;
    }

    /** A move to (x, y), for one node that the caller updates itself. */
    public static Tween create(float duration, float x, float y, EaseType ease) {
        return moveTo(duration, x, y, ease);
    }

    /**
     * An instant CALL: the callback runs once in begin and receives this tween.
     */
    public static Tween callback(Tween.Callback callback) {
        Tween tween = new Tween(Tween.CALL, 0);
        tween.callback = callback;
        return tween;
    }

    public static Tween delayed(float delay, Tween.Callback callback) {
        // The delay is the tween's own start delay, so delayed(1.5, cb) fires on the update that
        // crosses 1.5 seconds.
        return callback(callback).wait(delay);
    }

    /**
     * Alias of callback.
     */
    public static Tween call(Tween.Callback callback) {
        return callback(callback);
    }

    /**
     * Alias of callback.
     */
    public static Tween callWithTween(Tween.Callback callback) {
        return callback(callback);
    }

    /**
     * Like callback, but with a Runnable that receives nothing.
     */
    public static Tween call(Runnable runnable) {
        Tween tween = new Tween(Tween.CALL, 0);
        tween.runnable = runnable;
        return tween;
    }

    public static Tween delayCall(float delay, Runnable runnable) {
        return call(runnable).wait(delay);
    }

    public static Tween sequence(Tween... steps) {
        // The steps run in order, and each one takes the time left over by the one before.
        return group(Tween.SEQUENCE, steps);
    }

    public static Tween parallel(Tween... steps) {
        // Ends when its longest step ends.
        return group(Tween.PARALLEL, steps);
    }

    /**
     * A WAIT tween does nothing but take up duration seconds, such as a gap in a sequence.
     */
    public static Tween delay(float duration) {
        return new Tween(Tween.WAIT, duration);
    }

    public static Tween wait(float duration) {
        return delay(duration);
    }

    /** The last step of a node that goes: removes it. */
    public static Tween empty() {
        // Needs a target; the node is removed in begin, at once after any delay.
        return new Tween(Tween.REMOVE, 0);
    }

    public static Tween finish() {
        // Alias of empty.
        return empty();
    }

    public static Tween removeAfter(float delay) {
        // Removes the node after delay seconds.
        return empty().wait(delay);
    }

    public static Tween alphaTo(float duration, float alpha) {
        // Linear; fadeTo is the eased form.
        return make(Tween.ALPHA, duration, alpha, 0, null);
    }

    public static Tween fadeTo(float duration, float alpha, EaseType ease) {
        return make(Tween.ALPHA, duration, alpha, 0, ease);
    }

    public static Tween scaleTo(float duration, float scale) {
        // Uniform scale, starting from the node's scale when the tween begins.
        return make(Tween.SCALE, duration, scale, 0, null);
    }

    public static Tween scaleTo(float duration, float scale, EaseType ease) {
        return make(Tween.SCALE, duration, scale, 0, ease);
    }

    public static Tween moveTo(float duration, float x, float y, EaseType ease) {
        return make(Tween.MOVE, duration, x, y, ease);
    }

    public static Tween moveBy(float duration, float dx, float dy, EaseType ease) {
        // dx and dy are measured from where the node stands when the tween begins, not when it is
        // built.
        return make(Tween.MOVE_BY, duration, dx, dy, ease);
    }

    /** A move that starts at (x0, y0) rather than where the node stands. */
    public static Tween pathTo(float duration, float x0, float y0, float x1, float y1, EaseType ease) {
        // fromGiven stops begin from overwriting the given start point.
        Tween tween = moveTo(duration, x1, y1, ease);
        tween.fromX = x0;
        tween.fromY = y0;
        tween.fromGiven = true;
        return tween;
    }

    public static Tween tweenTo(float duration, float value) {
        // tweenTo and snapTo are linear, easeTo and valueTo are eased; all four drive the node's
        // tween value.
        return make(Tween.VALUE, duration, value, 0, null);
    }

    public static Tween easeTo(float duration, float value, EaseType ease) {
        return make(Tween.VALUE, duration, value, 0, ease);
    }

    public static Tween valueTo(float duration, float value, EaseType ease) {
        return make(Tween.VALUE, duration, value, 0, ease);
    }

    public static Tween snapTo(float duration, float value) {
        return make(Tween.VALUE, duration, value, 0, null);
    }

    /** Shakes the node up to dx and dy away from where it stands. */
    public static Tween shake(float duration, float dx, float dy) {
        // No ease, because each frame picks a new random offset and progress only marks the end.
        return make(Tween.SHAKE, duration, dx, dy, null);
    }
}
