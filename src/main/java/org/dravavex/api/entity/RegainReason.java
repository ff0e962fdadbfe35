package org.dravavex.api.entity;

/**
 * Why an entity regains health.
 */
public enum RegainReason {
    REGEN,
    MAGIC,
    EATING,
    WITHER,
    CUSTOM
}
