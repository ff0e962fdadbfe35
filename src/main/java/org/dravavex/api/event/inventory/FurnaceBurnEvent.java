package org.dravavex.api.event.inventory;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;

/**
 * A furnace is about to burn an item of fuel; listeners may change for how many ticks, whether it
 * burns at all and whether the fuel is used up.
 */
@Getter
@Setter
public class FurnaceBurnEvent extends CancellableEvent {

    private final Block block;
    private final ItemStack fuel;
    private int burnTime;
    private boolean burning = true;
    private boolean consumeFuel = true;

    public FurnaceBurnEvent(Block block, ItemStack fuel, int burnTime) {
        this.block = block;
        this.fuel = fuel;
        this.burnTime = burnTime;
    }

    public boolean willConsumeFuel() {
        return this.consumeFuel;
    }
}
