package org.dravavex.server.crafting;

import lombok.Value;

import org.dravavex.api.crafting.StonecuttingRecipe;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;

/**
 * Cuts one input item into its result; clients choose it by its network id.
 */
@Value
public class CloudStonecuttingRecipe implements StonecuttingRecipe {
    Identifier id;
    int netId;
    ItemStack input;
    ItemStack result;
}
