/*
 * Announces an entity setting a block to a new state. Every field is final, so unlike
 * BlockGrowEvent, listeners can read the change and cancel it but cannot alter the state.
 */
package org.dravavex.api.event.entity;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;

/**
 * An entity is about to change a block into another state.
 */
@Getter
public class EntityChangeBlockEvent extends CancellableEvent {

    private final Entity entity;
    private final Block block;
    /**
     * Fixed at construction.
     */
    private final BlockState newState;

    public EntityChangeBlockEvent(Entity entity, Block block, BlockState newState) {
        this.entity = entity;
        this.block = block;
        this.newState = newState;
    }
}
