package com.example.magicalcharacters;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs game code a number of server ticks later on the server thread. Skills use it to spread a
 * cast over time (pulses, sweeps, path steps) without keeping their own timers.
 */
public final class DelayedTaskManager {
    private static final List<Task> TASKS = new ArrayList<>();
    private static long ticks;

    private DelayedTaskManager() {
    }

    /**
     * Delay N runs at the end of the server tick N ticks from now; 0 runs at the end of this one,
     * or on the next tick when called from a running task.
     */
    public static void schedule(int delayTicks, Runnable task) {
        TASKS.add(new Task(ticks + Math.max(0, delayTicks), task));
    }

    /**
     * Called once per server tick. Due tasks are taken out before any runs, so a task may
     * schedule more; those wait for a later tick. Tasks due together run in scheduling order.
     */
    public static void tick() {
        List<Task> due = new ArrayList<>();
        TASKS.removeIf(task -> task.dueTick <= ticks && due.add(task));
        due.forEach(task -> task.action.run());
        ticks++;
    }

    private record Task(long dueTick, Runnable action) {
    }
}
