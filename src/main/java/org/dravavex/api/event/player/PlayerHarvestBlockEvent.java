package org.dravavex.api.event.player;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player is about to harvest a block, such as berries from a vine, without breaking it; listeners
 * may change the items harvested or cancel it.
 */
@Getter
public class PlayerHarvestBlockEvent implements Cancellable {

    private final Player player;
    private final Block block;
    private final List<ItemStack> itemsHarvested;
    private final Cancellation cancellation = new Cancellation();

    public PlayerHarvestBlockEvent(Player player, Block block, List<ItemStack> itemsHarvested) {
        this.player = player;
        this.block = block;
        this.itemsHarvested = new ArrayList<>(itemsHarvested);
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
