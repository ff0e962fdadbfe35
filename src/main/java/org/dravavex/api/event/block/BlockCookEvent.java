package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.crafting.CookingRecipe;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;

/**
 * A block, such as a campfire, finished cooking an item; listeners may change the result.
 */
@Getter
public class BlockCookEvent extends CancellableEvent {

    private final Block block;
    private final ItemStack source;
    @Setter
    private ItemStack result;
    private final CookingRecipe recipe;

    public BlockCookEvent(Block block, ItemStack source, ItemStack result, CookingRecipe recipe) {
        this.block = block;
        this.source = source;
        this.result = result;
        this.recipe = recipe;
    }
}
