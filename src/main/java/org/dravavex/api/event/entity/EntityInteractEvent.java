package org.dravavex.api.event.entity;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;

/**
 * An entity that is no player is about to set off a block by touching it.
 */
@Getter
public class EntityInteractEvent implements Cancellable {

    private final Entity entity;
    private final Block block;
    private final Cancellation cancellation = new Cancellation();

    public EntityInteractEvent(Entity entity, Block block) {
        this.entity = entity;
        this.block = block;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
