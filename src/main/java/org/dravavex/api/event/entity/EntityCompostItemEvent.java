package org.dravavex.api.event.entity;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;

/**
 * An entity is about to put an item into a composter; listeners may change how many levels it
 * raises or cancel it.
 */
@Getter
public class EntityCompostItemEvent extends CancellableEvent {

    private final Entity entity;
    private final Block block;
    private final ItemStack item;
    @Setter
    private int levelsToRaise;

    public EntityCompostItemEvent(Entity entity, Block block, ItemStack item, int levelsToRaise) {
        this.entity = entity;
        this.block = block;
        this.item = item;
        this.levelsToRaise = levelsToRaise;
    }
}
