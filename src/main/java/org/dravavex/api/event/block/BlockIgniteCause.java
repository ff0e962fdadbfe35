package org.dravavex.api.event.block;

/**
 * What sets a block on fire.
 */
public enum BlockIgniteCause {
    ARROW,
    BURNING_ENTITY,
    FIREBALL,
    FIRE_ASPECT,
    FLINT_AND_STEEL,
    LAVA,
    LIGHTNING,
    SPREAD
}
