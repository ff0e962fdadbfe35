package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.crafting.CookingRecipe;
import org.dravavex.api.event.Event;
import org.dravavex.api.item.ItemStack;

/**
 * A campfire starts cooking an item; listeners may change how long it cooks, in ticks.
 */
@Getter
public class CampfireStartEvent implements Event {

    private final Block block;
    private final ItemStack source;
    private final CookingRecipe recipe;
    @Setter
    private int totalCookTime;

    public CampfireStartEvent(Block block, ItemStack source, CookingRecipe recipe) {
        this.block = block;
        this.source = source;
        this.recipe = recipe;
        this.totalCookTime = recipe.getCookingTime();
    }
}
