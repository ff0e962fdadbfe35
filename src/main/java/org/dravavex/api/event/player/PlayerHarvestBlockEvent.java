package org.dravavex.api.event.player;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player is about to harvest a block, such as berries from a vine, without breaking it; listeners
 * may change the items harvested or cancel it.
 */
@Getter
public class PlayerHarvestBlockEvent extends CancellableEvent {

    private final Player player;
    private final Block block;
    private final List<ItemStack> itemsHarvested;

    public PlayerHarvestBlockEvent(Player player, Block block, List<ItemStack> itemsHarvested) {
        this.player = player;
        this.block = block;
        this.itemsHarvested = new ArrayList<>(itemsHarvested);
    }
}
