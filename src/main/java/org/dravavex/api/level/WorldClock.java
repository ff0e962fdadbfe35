package org.dravavex.api.level;

/**
 * The game time of a level.
 */
public interface WorldClock {

    long getTotalTicks();

    boolean isPaused();

    /**
     * Game ticks per server tick.
     */
    float getRate();
}
