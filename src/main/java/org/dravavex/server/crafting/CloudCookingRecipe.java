package org.dravavex.server.crafting;

import lombok.Value;

import org.dravavex.api.crafting.CookingRecipe;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;

/**
 * Cooks its input into its result in one kind of block, the block type's id being {@code block}.
 */
@Value
public class CloudCookingRecipe implements CookingRecipe {
    Identifier id;
    Identifier block;
    ItemStack input;
    ItemStack result;
    int cookingTime;
    float experience;

    public int getInputCount() {
        return this.input.getCount();
    }
}
