package org.dravavex.api.event.entity;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;

/**
 * An entity that is no player is about to set off a block by touching it.
 */
@Getter
public class EntityInteractEvent extends CancellableEvent {

    private final Entity entity;
    private final Block block;

    public EntityInteractEvent(Entity entity, Block block) {
        this.entity = entity;
        this.block = block;
    }
}
