/*
 * Holds pending delayed actions in one array. Each update ages them all by delta and runs any
 * whose delay reached zero exactly once, removing it before it runs.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

/**
 * Runs actions once their delay has passed. An action added while others run waits for the next
 * update, even with no delay.
 */
public class ActionQueue {
    private final Array<Action> actions = new Array<>(Action.class);

    private static class Action {
        float delay;
        final Runnable runnable;

        Action(float delay, Runnable runnable) {
            this.delay = delay;
            this.runnable = runnable;
        }
    }

    public void add(float delay, Runnable runnable) {
        actions.add(new Action(delay, runnable));
    }

    public void update(float delta) {
        // Working on a copy lets a running action add or remove actions safely. The removeValue
        // check skips any action that an earlier action in the same pass already removed or
        // cleared.
        Action[] due = actions.toArray();
        for (Action action : due) {
            action.delay -= delta;
            if (action.delay <= 0 && actions.removeValue(action, true))
                action.runnable.run();
        }
    }

    public void clear() {
        actions.clear();
    }
}
