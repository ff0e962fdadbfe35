package org.dravavex.api.crafting;

import org.dravavex.api.item.ItemStack;

/**
 * A recipe a furnace, smoker, blast furnace or campfire cooks.
 */
public interface CookingRecipe extends Recipe {

    ItemStack getResult();

    /**
     * In ticks.
     */
    int getCookingTime();
}
