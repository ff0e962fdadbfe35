// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequestSlotData;

/**
 * Swaps the stacks of two slots.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SwapAction implements ItemStackRequestAction {

    private ItemStackRequestSlotData source;
    private ItemStackRequestSlotData destination;
}
