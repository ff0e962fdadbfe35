/*
 * Five stair shapes: straight, or an inner or outer corner, left or right.
 */
package org.dravavex.api.util.data;

public enum StairShape {
    STRAIGHT,
    INNER_LEFT,
    INNER_RIGHT,
    OUTER_LEFT,
    OUTER_RIGHT
}
