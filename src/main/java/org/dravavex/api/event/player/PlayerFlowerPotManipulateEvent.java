package org.dravavex.api.event.player;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player is about to put a plant into a flower pot, or take it out.
 */
@Getter
public class PlayerFlowerPotManipulateEvent extends CancellableEvent {

    private final Player player;
    private final Block flowerPot;
    private final ItemStack item;
    private final boolean placing;

    public PlayerFlowerPotManipulateEvent(Player player, Block flowerPot, ItemStack item, boolean placing) {
        this.player = player;
        this.flowerPot = flowerPot;
        this.item = item;
        this.placing = placing;
    }
}
