package org.dravavex.api.event.inventory;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;
import org.dravavex.api.item.ItemStack;

/**
 * A furnace is about to burn an item of fuel; listeners may change for how many ticks, whether it
 * burns at all and whether the fuel is used up.
 */
@Getter
@Setter
public class FurnaceBurnEvent implements Cancellable {

    private final Block block;
    private final ItemStack fuel;
    private int burnTime;
    private boolean burning = true;
    private boolean consumeFuel = true;
    private final Cancellation cancellation = new Cancellation();

    public FurnaceBurnEvent(Block block, ItemStack fuel, int burnTime) {
        this.block = block;
        this.fuel = fuel;
        this.burnTime = burnTime;
    }

    public boolean willConsumeFuel() {
        return this.consumeFuel;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
