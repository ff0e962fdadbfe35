// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Crafts with a text of the request, by its index among the request's filter strings, such as a new name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CraftRecipeOptionalAction implements ItemStackRequestAction {
    private int recipeNetworkId;
    private int filteredStringIndex;
}
