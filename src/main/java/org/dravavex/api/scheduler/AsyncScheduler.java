package org.dravavex.api.scheduler;

/**
 * Runs tasks off the primary thread.
 */
public interface AsyncScheduler {
}
