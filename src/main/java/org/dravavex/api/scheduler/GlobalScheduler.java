package org.dravavex.api.scheduler;

/**
 * Runs tasks on the primary thread.
 */
public interface GlobalScheduler {
}
