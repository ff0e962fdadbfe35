package org.dravavex.api.event.entity;

/**
 * Why an entity leaves its level.
 */
public enum EntityRemoveCause {
    DEATH,
    DESPAWN,
    DISCARD,
    DROP,
    HIT,
    PICKUP,
    PLUGIN
}
