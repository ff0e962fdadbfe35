package org.dravavex.api.event.entity;

/**
 * Why a hanging entity, such as a painting, breaks.
 */
public enum HangingBreakCause {
    DEFAULT,
    ENTITY,
    EXPLOSION,
    OBSTRUCTION,
    PHYSICS
}
