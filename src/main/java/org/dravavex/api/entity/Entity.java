package org.dravavex.api.entity;

/**
 * Something in a level that is not a block.
 */
public interface Entity {

    EntityType getType();
}
