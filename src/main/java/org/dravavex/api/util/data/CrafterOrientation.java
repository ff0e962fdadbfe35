/*
 * Twelve orientations, each naming two directions; ordinals follow this declaration order.
 */
package org.dravavex.api.util.data;

public enum CrafterOrientation {
    DOWN_EAST,
    DOWN_NORTH,
    DOWN_SOUTH,
    DOWN_WEST,
    UP_EAST,
    UP_NORTH,
    UP_SOUTH,
    UP_WEST,
    WEST_UP,
    EAST_UP,
    NORTH_UP,
    SOUTH_UP
}
