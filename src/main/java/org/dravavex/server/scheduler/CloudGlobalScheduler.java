/*
 * Runs callbacks a set number of server ticks later, ordered by due tick and then by the order
 * they were scheduled in. runDelayed stamps each task with a due tick and a sequence number and
 * puts it in a priority queue. tick advances the counter and then takes due tasks from the head
 * one at a time. A shared lock is held only while the counter or the queue is touched, so actions
 * run outside it. A cancelled task stays queued until it comes due and is then dropped unrun.
 */
package org.dravavex.server.scheduler;

import com.google.inject.Singleton;

import java.util.PriorityQueue;
import java.util.function.Consumer;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.plugin.PluginContainer;
import org.dravavex.api.scheduler.GlobalScheduler;
import org.dravavex.api.scheduler.ScheduledTask;

/**
 * Tasks that wait for a tick of the server; the server runs those due at the start of each tick.
 */
@Log4j2
@Singleton
public class CloudGlobalScheduler implements GlobalScheduler {

    /**
     * Ordered by Task.compareTo, so the head is always the earliest due task, and the first
     * scheduled among equals.
     */
    private final PriorityQueue<Task> tasks = new PriorityQueue<>();
    /**
     * The number of tick calls so far; a task is due once this reaches its due tick.
     */
    private long tick;
    /**
     * Sequence number given to each new task, breaking ties between tasks due on the same tick.
     */
    private long scheduled;

    @Override
    public synchronized ScheduledTask runDelayed(@Nullable PluginContainer owner, Consumer<ScheduledTask> task, long delayTicks) {
        // The delay is raised to at least one, so a task never lands on the tick being run. At
        // tick 5, a delay of 3 gives due tick 8, and 0 or a negative delay gives 6. Without this,
        // a task that schedules itself with delay 0 would be polled again in the same loop and
        // never let tick return.
        Task scheduledTask = new Task(this.tick + Math.max(1, delayTicks), this.scheduled++, task);
        this.tasks.add(scheduledTask);
        return scheduledTask;
    }

    /**
     * Runs, in the order they were scheduled, the tasks due by the next tick.
     */
    public void tick() {
        Task task;
        // The counter is changed under the same lock runDelayed holds, so a task scheduled from
        // another thread reads a consistent tick.
        synchronized (this) {
            this.tick++;
        }
        // Each poll takes the lock on its own and the action runs without it, so other threads can
        // schedule while an action runs. Tasks added during this loop are due no earlier than the
        // next tick.
        while ((task = this.nextDue()) != null) {
            // Cancellation takes effect only here, when the task comes due.
            if (!task.cancelled) {
                try {
                    task.action.accept(task);
                } catch (RuntimeException e) {
                    log.error("A scheduled task failed", e);
                }
            }
        }
    }

    private synchronized @Nullable Task nextDue() {
        // The head is the earliest task, so if it is not due, none is.
        if (this.tasks.isEmpty() || this.tasks.peek().dueTick > this.tick) {
            return null;
        }
        return this.tasks.poll();
    }

    private static final class Task implements ScheduledTask, Comparable<Task> {

        private final long dueTick;
        private final long order;
        private final Consumer<ScheduledTask> action;
        /**
         * Volatile because cancel may be called from a thread other than the one running tick.
         */
        private volatile boolean cancelled;

        private Task(long dueTick, long order, Consumer<ScheduledTask> action) {
            this.dueTick = dueTick;
            this.order = order;
            this.action = action;
        }

        @Override
        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public int compareTo(Task other) {
            // Long.compare is used rather than subtraction, which could overflow on distant due
            // ticks.
            return this.dueTick != other.dueTick ? Long.compare(this.dueTick, other.dueTick) : Long.compare(this.order, other.order);
        }
    }
}
