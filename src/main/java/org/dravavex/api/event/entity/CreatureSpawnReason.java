/*
 * Read from CreatureSpawnEvent to tell listeners why a creature is appearing.
 */
package org.dravavex.api.event.entity;

/**
 * Why a creature spawns.
 */
public enum CreatureSpawnReason {
    NATURAL,
    BREEDING,
    EGG,
    POTION_EFFECT,
    REHYDRATION,
    SILVERFISH_BLOCK,
    SPAWN_EGG,
    CUSTOM
}
