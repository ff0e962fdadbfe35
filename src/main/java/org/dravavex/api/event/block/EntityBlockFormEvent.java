package org.dravavex.api.event.block;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;

/**
 * An entity is about to make a block form, such as frosted ice under frost walker boots; listeners
 * may change the state it forms or cancel it.
 */
@Getter
public class EntityBlockFormEvent implements Cancellable {

    private final Entity entity;
    private final Block block;
    private final BlockState newState;
    private final Cancellation cancellation = new Cancellation();

    public EntityBlockFormEvent(Entity entity, Block block, BlockState newState) {
        this.entity = entity;
        this.block = block;
        this.newState = newState;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
