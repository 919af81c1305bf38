/*
 * Works as a small state machine driven by step(delta): it first uses up its start delay, then
 * begin reads the start values from the target, then apply writes interpolated values each frame
 * until the duration is spent. Groups pass time on to their children: a sequence hands each
 * child's leftover time to the next child, and a parallel group waits for all its children and
 * keeps the smallest leftover. Because step returns the leftover time, a chain of short tweens can
 * finish within one frame without losing time. Kinds that read or write a node need a target
 * before they begin.
 */
package com.fui.tween;

import com.badlogic.gdx.math.MathUtils;
import com.ui.BaseGame;

/**
 * One step of an animation on a node: a move, scale, fade, value change, shake, call, removal or
 * plain wait, or a sequence or parallel group of steps. A tween first waits its start delay, then
 * runs for duration seconds, then repeats (repeat -1 repeats until it is stopped). A repeat starts
 * on the next update, so an endless zero-length tween runs once per update.
 */
public class Tween {
    /**
     * The kind decides what begin reads and what apply writes: WAIT and CALL write nothing per
     * frame, and SEQUENCE and PARALLEL only drive their steps.
     */
    static final int WAIT = 0, CALL = 1, REMOVE = 2, MOVE = 3, MOVE_BY = 4, SCALE = 5, ALPHA = 6,
            VALUE = 7, SHAKE = 8, SEQUENCE = 9, PARALLEL = 10;

    public interface Callback {
        void onTween(Tween tween);
    }

    /** Seconds the tween runs after its delay; 0 makes it an instant step. */
    public float duration;
    final int kind;
    EaseType ease;
    /**
     * For most kinds toX and toY are the end values and fromX and fromY the start values read in
     * begin; MOVE_BY and SHAKE use toX and toY as offset and amplitude, and SCALE, ALPHA and VALUE
     * use only the X pair.
     */
    float fromX, fromY, toX, toY;
    /**
     * Set by pathTo, so that begin keeps the given start point instead of reading the node's
     * position.
     */
    boolean fromGiven;
    /**
     * The children of a SEQUENCE or PARALLEL; null for every other kind.
     */
    Tween[] steps;
    Runnable runnable;
    Callback callback;
    BaseGame target;
    /**
     * Set by TweenManager to stop the tween; isComplete then reports true and step returns at
     * once.
     */
    boolean killed;
    /**
     * waited counts delay time and elapsed counts time since the delay ended; restart clears only
     * elapsed, so the delay is waited once for each start() and not on repeats.
     */
    private float delay, waited, elapsed;
    /**
     * repeat is the number of passes still to come, with -1 for endless; index is the sequence
     * child now running.
     */
    private int repeat, index;
    private boolean started, finished;

    Tween(int kind, float duration) {
        this.kind = kind;
        this.duration = duration;
    }

    /** Sets the start delay. */
    public Tween wait(float delay) {
        this.delay = delay;
        return this;
    }

    /**
     * With n > 0 the tween runs n + 1 times, because each finished pass takes one off until repeat
     * reaches 0; repeat(2) gives three passes.
     */
    public Tween setRepeat(int count) {
        repeat = count;
        return this;
    }

    public Tween repeat(int count) {
        return setRepeat(count);
    }

    public Tween setTarget(BaseGame target) {
        this.target = target;
        // Passes the target down to every child, so one call aims a whole group at one node.
        if (steps != null) {
            for (Tween step : steps)
                step.setTarget(target);
        }
        return this;
    }

    /** Sets where a move tween ends. */
    public Tween moveTo(float x, float y) {
        // Sets only the end point; begin still reads the start from the node unless pathTo set
        // fromGiven.
        toX = x;
        toY = y;
        return this;
    }

    /** Makes the tween run again from its start delay; the start values are read anew. */
    public void start() {
        // Clearing killed lets a stopped tween be added again; restart then sends a full start()
        // down to every child.
        killed = false;
        finished = false;
        waited = 0;
        restart();
    }

    public void update(float delta) {
        // The leftover time from step is dropped here; groups call step directly to get it.
        step(delta);
    }

    public boolean isComplete() {
        return finished || killed;
    }

    /** Jumps to the end values at once. */
    public void finish() {
        // begin runs first, so the start values are read and a CALL or REMOVE still takes effect
        // when the tween is skipped to its end.
        if (!started)
            begin();
        if (steps != null) {
            for (Tween step : steps)
                step.finish();
        } else {
            apply(1);
        }
        // Any repeats left are dropped, so finish ends the whole tween.
        finished = true;
    }

    private void restart() {
        // Resets one pass: because started is false, the next step calls begin again and reads the
        // start values anew; a moveBy(1, 10, 0) with repeat(2) from x 0 therefore ends at x 30.
        started = false;
        elapsed = 0;
        index = 0;
        if (steps != null) {
            for (Tween step : steps)
                step.start();
        }
    }

    /**
     * Advances by delta seconds. Returns the time left over once the tween has finished, or -1
     * while it still runs.
     */
    float step(float delta) {
        if (isComplete())
            return delta;
        if (waited < delay) {
            // With a delay of 0.5 and frames of 0.3, the first frame returns -1 and the second
            // makes waited 0.6, which carries 0.1 into the tween.
            waited += delta;
            if (waited < delay)
                return -1;
            delta = waited - delay;
        }
        if (!started)
            begin();
        // begin may run a callback that kills this tween.
        if (killed)
            return delta;
        if (kind == SEQUENCE) {
            // index is kept across frames, so the sequence resumes at the child that was still
            // running, and each finished child passes its leftover time to the next one.
            for (; index < steps.length; index++) {
                delta = steps[index].step(delta);
                if (delta < 0)
                    return -1;
                // A child's callback may have killed the sequence itself.
                if (killed)
                    return delta;
            }
        } else if (kind == PARALLEL) {
            // Every child gets the same delta and the group ends with the smallest leftover;
            // children of 0.2 and 0.5 seconds stepped by 0.6 leave 0.4 and 0.1, so 0.1 is
            // returned.
            float left = delta;
            boolean running = false;
            for (Tween step : steps) {
                float stepLeft = step.step(delta);
                if (stepLeft < 0)
                    running = true;
                else
                    left = Math.min(left, stepLeft);
            }
            if (running)
                return -1;
            delta = left;
        } else {
            elapsed += delta;
            // With a zero duration the test is false at once, so instant steps jump to the end and
            // never divide by zero.
            if (elapsed < duration) {
                // Linear progress is elapsed / duration: with duration 2 and elapsed 0.5 it is
                // 0.25 before easing.
                apply(ease == null ? elapsed / duration : ease.apply(elapsed / duration));
                return -1;
            }
            // Time past the duration becomes leftover, and apply(1) sets the end value exactly.
            delta = elapsed - duration;
            apply(1);
        }
        // A kill during this pass ends the tween even with repeats left; after a restart the
        // leftover of this pass is not carried into the next pass.
        if (repeat != 0 && !killed) {
            if (repeat > 0)
                repeat--;
            restart();
            return -1;
        }
        finished = true;
        return delta;
    }

    /**
     * Runs once per pass when the delay is over: it carries out the one-off effect of CALL or
     * REMOVE, or reads the node's current values as the start of the value kinds.
     */
    private void begin() {
        started = true;
        switch (kind) {
            case CALL:
                // A Runnable and a Callback may both be set; the Runnable runs first.
                if (runnable != null)
                    runnable.run();
                if (callback != null)
                    callback.onTween(this);
                break;
            case REMOVE:
                target.remove();
                break;
            case MOVE:
                if (!fromGiven) {
                    fromX = target.getX();
                    fromY = target.getY();
                }
                break;
            case MOVE_BY:
            case SHAKE:
                // SHAKE stores the resting position here, and apply puts the node back there at
                // the end.
                fromX = target.getX();
                fromY = target.getY();
                break;
            case SCALE:
                fromX = target.getScale();
                break;
            case ALPHA:
                fromX = target.getAlpha();
                break;
            case VALUE:
                fromX = target.getTweenValue();
                break;
        }
    }

    /**
     * Writes the value for the given progress to the target; eased progress can leave 0 to 1, so
     * Back eases pass the end value. An alpha from 1 to 0 at progress 0.25 is set to 0.75.
     */
    private void apply(float progress) {
        switch (kind) {
            case MOVE:
                target.setPosition(fromX + (toX - fromX) * progress, fromY + (toY - fromY) * progress);
                break;
            case MOVE_BY:
                // Adds a share of the offset to the start: from (100, 0) with an offset of (40,
                // 0), progress 0.5 puts the node at (120, 0).
                target.setPosition(fromX + toX * progress, fromY + toY * progress);
                break;
            case SCALE:
                target.setScale(fromX + (toX - fromX) * progress);
                break;
            case ALPHA:
                target.setAlpha(fromX + (toX - fromX) * progress);
                break;
            case VALUE:
                target.setTweenValue(fromX + (toX - fromX) * progress);
                break;
            case SHAKE:
                // The node shakes around where it stood and goes back there at the end.
                if (progress < 1)
                    target.setPosition(fromX + MathUtils.random(-toX, toX), fromY + MathUtils.random(-toY, toY));
                else
                    target.setPosition(fromX, fromY);
                break;
        }
    }
}
