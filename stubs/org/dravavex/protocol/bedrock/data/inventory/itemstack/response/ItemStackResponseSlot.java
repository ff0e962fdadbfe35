// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One slot in an item stack response: its count, network id and custom name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemStackResponseSlot {

    private int slot;
    private int hotbarSlot;
    private int count;
    private int stackNetworkId;
    private String customName;
}
