// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.crafting;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.bedrock.data.inventory.ItemData;

/**
 * One recipe: its id, what it takes and makes, the block it is made at, and its network id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CraftingRecipeData {
    private String id;
    private List<ItemData> ingredients;
    private List<ItemData> results;
    private String tag;
    private int netId;
}
