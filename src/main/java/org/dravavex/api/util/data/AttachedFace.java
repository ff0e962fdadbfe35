/*
 * Three values for a floor, wall or ceiling attachment, in that order.
 */
package org.dravavex.api.util.data;

public enum AttachedFace {
    FLOOR,
    WALL,
    CEILING
}
