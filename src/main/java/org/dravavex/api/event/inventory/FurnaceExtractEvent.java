package org.dravavex.api.event.inventory;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.Event;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player took the result out of a furnace; listeners may change the experience it gives.
 */
@Getter
public class FurnaceExtractEvent implements Event {

    private final Player player;
    private final Block block;
    private final ItemStack item;
    @Setter
    private int expToDrop;

    public FurnaceExtractEvent(Player player, Block block, ItemStack item, int expToDrop) {
        this.player = player;
        this.block = block;
        this.item = item;
        this.expToDrop = expToDrop;
    }
}
