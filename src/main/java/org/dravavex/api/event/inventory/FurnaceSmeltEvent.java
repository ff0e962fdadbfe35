package org.dravavex.api.event.inventory;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.crafting.CookingRecipe;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;
import org.dravavex.api.item.ItemStack;

/**
 * A furnace finished smelting an item; listeners may change the result.
 */
@Getter
public class FurnaceSmeltEvent implements Cancellable {

    private final Block block;
    private final ItemStack source;
    @Setter
    private ItemStack result;
    private final CookingRecipe recipe;
    private final Cancellation cancellation = new Cancellation();

    public FurnaceSmeltEvent(Block block, ItemStack source, ItemStack result, CookingRecipe recipe) {
        this.block = block;
        this.source = source;
        this.result = result;
        this.recipe = recipe;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
