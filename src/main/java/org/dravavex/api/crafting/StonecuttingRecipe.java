package org.dravavex.api.crafting;

import org.dravavex.api.item.ItemStack;

/**
 * A recipe of the stonecutter: one input item cut into its result.
 */
public interface StonecuttingRecipe extends Recipe {

    ItemStack getResult();
}
