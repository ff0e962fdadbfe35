// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequestSlotData;

/**
 * Destroys count items of a slot (creative mode).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DestroyAction implements ItemStackRequestAction {

    private int count;
    private ItemStackRequestSlotData source;
}
