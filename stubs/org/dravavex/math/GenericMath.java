// Stand-in for the math library: only the members this server calls.
package org.dravavex.math;

/**
 * Numeric helpers.
 */
public final class GenericMath {

    private GenericMath() {
    }

    /** Rounds to the given number of decimal places, halves upward: round(1.256f, 2) is 1.26. */
    public static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }
}
