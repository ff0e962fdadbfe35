package org.dravavex.api.level;

/**
 * Which liquids a ray meets: none, sources only, or any.
 */
public enum FluidCollisionMode {
    NONE,
    SOURCE_ONLY,
    ANY
}
