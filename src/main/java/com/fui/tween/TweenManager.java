/*
 * Keeps the list of running tweens, steps each one every frame and drops those that are complete;
 * removing a tween only sets its kill flag, so no entries move while the tweens step.
 */
package com.fui.tween;

import com.badlogic.gdx.utils.Array;

/**
 * Runs the tweens given to nodes. A tween added while the others update starts on the next update.
 */
public class TweenManager {
    private final Array<Tween> tweens = new Array<>(Tween.class);

    public void add(Tween tween) {
        // start() resets the tween, so one that has run before plays again from its delay.
        tween.start();
        tweens.add(tween);
    }

    /** Stops the tween; the manager drops it on its next update. */
    public void remove(Tween tween) {
        tween.killed = true;
    }

    /** Stops every tween that runs on the target. */
    public void removeAll(Object target) {
        for (int i = 0; i < tweens.size; i++) {
            // Compares by identity, and only top-level tweens in the list are checked.
            if (tweens.items[i].target == target)
                tweens.items[i].killed = true;
        }
    }

    public void clear() {
        for (int i = 0; i < tweens.size; i++)
            tweens.items[i].killed = true;
    }

    public void update(float delta) {
        int count = tweens.size;
        for (int i = 0; i < count; i++)
            tweens.items[i].step(delta);
        // Runs backwards so that removeIndex does not shift entries not yet checked; killed tweens
        // also count as complete.
        for (int i = tweens.size - 1; i >= 0; i--) {
            if (tweens.items[i].isComplete())
                tweens.removeIndex(i);
        }
    }
}
