package org.dravavex.api.block.component;

/**
 * What a block shape depends on beyond the state.
 */
public enum ShapeContextRequirement {
    NONE,
    POSITION,
    ENTITY
}
