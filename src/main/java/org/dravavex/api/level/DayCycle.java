package org.dravavex.api.level;

/**
 * The day of a level: 24000 ticks.
 */
public final class DayCycle {

    public static final int DAY_LENGTH = 24000;

    private DayCycle() {
    }

    /**
     * The tick of the day a time falls on, 0 to 23999, also for a negative time.
     */
    public static int timeOfDay(long time) {
        return Math.floorMod(time, DAY_LENGTH);
    }
}
