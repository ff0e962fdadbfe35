package org.dravavex.api.event.player;

import lombok.Getter;

import org.dravavex.api.entity.misc.ArmorStand;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player is about to swap an item with an armor stand.
 */
@Getter
public class PlayerArmorStandManipulateEvent implements Cancellable {

    private final Player player;
    private final ArmorStand armorStand;
    private final ItemStack playerItem;
    private final ItemStack armorStandItem;
    private final EquipmentSlot slot;
    private final Cancellation cancellation = new Cancellation();

    public PlayerArmorStandManipulateEvent(Player player, ArmorStand armorStand, ItemStack playerItem, ItemStack armorStandItem, EquipmentSlot slot) {
        this.player = player;
        this.armorStand = armorStand;
        this.playerItem = playerItem;
        this.armorStandItem = armorStandItem;
        this.slot = slot;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
