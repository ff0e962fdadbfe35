package org.dravavex.api.scheduler;

/**
 * A task handed to a scheduler, which may be called off before it runs.
 */
public interface ScheduledTask {

    void cancel();

    boolean isCancelled();
}
