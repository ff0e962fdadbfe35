// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.transaction;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.bedrock.data.inventory.ItemData;

/**
 * One slot change of an inventory transaction: the source, the slot and the item before and after.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class InventoryActionData {

    private InventorySource source;
    private int slot;
    private ItemData fromItem;
    private ItemData toItem;
}
