/*
 * Delays and repeats Runnables in two phases: update subtracts elapsed time from every task and
 * queues those at or below zero, then processPending runs the queued ones. Keeping the phases
 * apart lets a running task schedule, reschedule or cancel tasks without disturbing the countdown
 * loop. Each task carries a cancelled flag, so a task cancelled after being queued skips its run.
 * Names let schedule replace an earlier task of the same name.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

/**
 * Runs tasks after an interval, once or again and again. update counts the time and marks the
 * tasks that are due; processPending runs them. A named task can be given a new interval or
 * cancelled by its name, also from inside its own run.
 */
public class TaskScheduler {
    private final Array<Task> tasks = new Array<>(Task.class);
    /**
     * Holds tasks that reached zero and await processPending. The contains check keeps a task from
     * being queued twice if update runs more than once before processPending.
     */
    private final Array<Task> due = new Array<>(Task.class);

    private static class Task {
        final String name;
        final Runnable runnable;
        float interval, left;
        /**
         * The number of runs left after the next one. 0 makes the next run the last, and -1 never
         * counts down, so the task repeats until cancelled.
         */
        int repeat;
        boolean cancelled;

        Task(String name, Runnable runnable, float interval, int repeat) {
            this.name = name;
            this.runnable = runnable;
            this.interval = interval;
            this.left = interval;
            this.repeat = repeat;
        }
    }

    /** Runs the task once after the delay. */
    public void schedule(float delay, Runnable runnable) {
        // A null name and repeat 0 mean the task runs once and can never be found by name.
        schedule(delay, runnable, null, 0);
    }

    /**
     * Runs the task after interval seconds, then repeats it that many more times (-1: until it is
     * cancelled). A task of the same name is replaced.
     */
    public void schedule(float interval, Runnable runnable, String name, int repeat) {
        // Cancelling first keeps at most one live task per name, so find returns that one.
        if (name != null)
            cancel(name);
        tasks.add(new Task(name, runnable, interval, repeat));
    }

    /** The named task runs interval seconds from now, and at that interval after. */
    public void reschedule(String name, float interval) {
        Task task = find(name);
        if (task != null) {
            task.interval = interval;
            // The countdown restarts as well, so the new interval counts from now. A task already
            // queued in this frame still runs.
            task.left = interval;
        }
    }

    public void cancel(String name) {
        Task task = find(name);
        if (task != null)
            cancel(task);
    }

    private Task find(String name) {
        // Linear search for the first task with an equal name. name must not be null, because
        // equals is called on it.
        for (int i = 0; i < tasks.size; i++) {
            if (name.equals(tasks.items[i].name))
                return tasks.items[i];
        }
        return null;
    }

    public void update(float delta) {
        for (int i = 0; i < tasks.size; i++) {
            Task task = tasks.items[i];
            task.left -= delta;
            // A queued task stays in the list, so its left value keeps dropping until it runs.
            // Example: interval 1 and two updates of 0.6 leave left at -0.2, and the task is
            // queued only once.
            if (task.left <= 0 && !due.contains(task, true))
                due.add(task);
        }
    }

    public void processPending() {
        // Copying and clearing the queue before the loop lets tasks queue or cancel others while
        // it runs. A task cancelled by an earlier run is skipped through its flag.
        Task[] running = due.toArray();
        due.clear();
        for (Task task : running) {
            if (task.cancelled)
                continue;
            // left is reset before the run, so a reschedule from inside the runnable is not
            // overwritten afterwards. Any overshoot below zero is dropped, so the next countdown
            // starts from the full interval.
            task.left = task.interval;
            task.runnable.run();
            // Example: repeat 2 runs three times. The first two runs lower it to 1 and then 0, and
            // the third run cancels the task.
            if (task.repeat == 0)
                cancel(task);
            else if (task.repeat > 0)
                task.repeat--;
        }
    }

    private void cancel(Task task) {
        // The flag stops a task still waiting in the running copy of the queue, which removing it
        // from the list alone would not do.
        task.cancelled = true;
        tasks.removeValue(task, true);
    }
}
