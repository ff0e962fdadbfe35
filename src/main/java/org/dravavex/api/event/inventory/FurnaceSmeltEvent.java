/*
 * Announces a finished smelt with its block, input, recipe and result. Only the result is
 * settable, so listeners can swap the output or cancel.
 */
package org.dravavex.api.event.inventory;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.crafting.CookingRecipe;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;

/**
 * A furnace finished smelting an item; listeners may change the result.
 */
@Getter
public class FurnaceSmeltEvent extends CancellableEvent {

    private final Block block;
    private final ItemStack source;
    @Setter
    private ItemStack result;
    private final CookingRecipe recipe;

    /**
     * The fields match BlockCookEvent's one for one, so furnace and campfire cooking read alike.
     */
    public FurnaceSmeltEvent(Block block, ItemStack source, ItemStack result, CookingRecipe recipe) {
        this.block = block;
        this.source = source;
        this.result = result;
        this.recipe = recipe;
    }
}
