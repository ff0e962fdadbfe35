// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequestSlotData;

/**
 * Moves count items from the source slot to the destination slot.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TransferItemStackRequestAction implements ItemStackRequestAction {

    private int count;
    private ItemStackRequestSlotData source;
    private ItemStackRequestSlotData destination;
}
