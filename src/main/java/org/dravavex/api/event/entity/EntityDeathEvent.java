/*
 * Hands death listeners the dead entity, its drops and its experience. It is not cancellable.
 */
package org.dravavex.api.event.entity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Event;
import org.dravavex.api.item.ItemStack;

/**
 * An entity has died; listeners may change what it drops.
 */
@Getter
public class EntityDeathEvent implements Event {

    private final Entity entity;
    /**
     * Kept as the same list passed in, not copied, so edits made through getDrops reach the
     * caller's list if that list is mutable.
     */
    private final List<ItemStack> drops;
    /**
     * Unlike the drops reference, the experience can be replaced outright.
     */
    @Setter
    private int droppedExperience;

    public EntityDeathEvent(Entity entity, List<ItemStack> drops, int droppedExperience) {
        this.entity = entity;
        this.drops = drops;
        this.droppedExperience = droppedExperience;
    }
}
