/*
 * Gathers the child, both parents, the breeding item and any breeding player before the birth.
 * Cancelling stops it, and only the experience can be changed.
 */
package org.dravavex.api.event.entity;

import lombok.Getter;
import lombok.Setter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * Two animals are about to have a child; listeners may change the experience given.
 */
@Getter
public class EntityBreedEvent extends CancellableEvent {

    private final Entity child;
    private final Entity mother;
    private final Entity father;
    /**
     * Null when no player is known to have done the breeding.
     */
    private final @Nullable Player breeder;
    private final ItemStack breedingItem;
    /**
     * This is the only settable field, and the constructor fills it with the value passed in.
     */
    @Setter
    private int experience;

    /**
     * The breeding item is required even when the breeder is null.
     */
    public EntityBreedEvent(Entity child, Entity mother, Entity father, @Nullable Player breeder, ItemStack breedingItem, int experience) {
        this.child = child;
        this.mother = mother;
        this.father = father;
        this.breeder = breeder;
        this.breedingItem = breedingItem;
        this.experience = experience;
    }
}
