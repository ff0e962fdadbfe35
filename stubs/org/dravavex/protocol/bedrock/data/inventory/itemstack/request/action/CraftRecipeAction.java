// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Crafts a recipe, known by its network id, that many times; its result is taken from the created output.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CraftRecipeAction implements ItemStackRequestAction {
    private int recipeNetworkId;
    private int numberOfRequestedCrafts;
}
