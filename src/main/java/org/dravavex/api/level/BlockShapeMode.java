package org.dravavex.api.level;

/**
 * Which shape of a block a ray meets: the one entities collide with, or its outline.
 */
public enum BlockShapeMode {
    COLLIDER,
    OUTLINE
}
