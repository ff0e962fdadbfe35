/*
 * Carries a cancellable swap between a player and an armor stand: the item the player offers, the
 * item the stand holds, and the equipment slot involved. Every field is final and only getters
 * exist, so listeners can only cancel the swap.
 */
package org.dravavex.api.event.player;

import lombok.Getter;

import org.dravavex.api.entity.misc.ArmorStand;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player is about to swap an item with an armor stand.
 */
@Getter
public class PlayerArmorStandManipulateEvent extends CancellableEvent {

    private final Player player;
    private final ArmorStand armorStand;
    private final ItemStack playerItem;
    private final ItemStack armorStandItem;
    /**
     * The slot on the stand whose item is being swapped.
     */
    private final EquipmentSlot slot;

    public PlayerArmorStandManipulateEvent(Player player, ArmorStand armorStand, ItemStack playerItem, ItemStack armorStandItem, EquipmentSlot slot) {
        this.player = player;
        this.armorStand = armorStand;
        this.playerItem = playerItem;
        this.armorStandItem = armorStandItem;
        this.slot = slot;
    }
}
