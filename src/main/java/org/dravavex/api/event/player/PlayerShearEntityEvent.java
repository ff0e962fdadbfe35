/*
 * Carries a cancellable shear of an entity by a player, with the item used and a replaceable list
 * of drops.
 */
package org.dravavex.api.event.player;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player is about to shear an entity; listeners may change the drops.
 */
@Getter
public class PlayerShearEntityEvent extends CancellableEvent {

    private final Player player;
    private final Entity entity;
    private final ItemStack item;
    @Setter
    private List<ItemStack> drops;

    /**
     * The drops list is kept as given, not copied, so changes to the caller's list show up here
     * and the other way round.
     */
    public PlayerShearEntityEvent(Player player, Entity entity, ItemStack item, List<ItemStack> drops) {
        this.player = player;
        this.entity = entity;
        this.item = item;
        this.drops = drops;
    }
}
