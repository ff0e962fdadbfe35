package org.dravavex.api.level;

/**
 * Whether an explosion breaks the blocks it reaches.
 */
public enum ExplosionBlockInteraction {
    DESTROY,
    KEEP
}
