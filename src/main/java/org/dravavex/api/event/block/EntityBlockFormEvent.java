package org.dravavex.api.event.block;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;

/**
 * An entity is about to make a block form, such as frosted ice under frost walker boots; listeners
 * may change the state it forms or cancel it.
 */
@Getter
public class EntityBlockFormEvent extends CancellableEvent {

    private final Entity entity;
    private final Block block;
    private final BlockState newState;

    public EntityBlockFormEvent(Entity entity, Block block, BlockState newState) {
        this.entity = entity;
        this.block = block;
        this.newState = newState;
    }
}
