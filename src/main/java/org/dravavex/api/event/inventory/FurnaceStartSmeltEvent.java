package org.dravavex.api.event.inventory;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.crafting.CookingRecipe;
import org.dravavex.api.event.Event;
import org.dravavex.api.item.ItemStack;

/**
 * A furnace starts smelting an item; listeners may change how long it takes, in ticks.
 */
@Getter
public class FurnaceStartSmeltEvent implements Event {

    private final Block block;
    private final ItemStack source;
    private final CookingRecipe recipe;
    @Setter
    private int totalCookTime;

    public FurnaceStartSmeltEvent(Block block, ItemStack source, CookingRecipe recipe) {
        this.block = block;
        this.source = source;
        this.recipe = recipe;
        this.totalCookTime = recipe.getCookingTime();
    }
}
