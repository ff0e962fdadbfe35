// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequestSlotData;

/**
 * Drops count items of a slot into the world.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DropAction implements ItemStackRequestAction {

    private int count;
    private ItemStackRequestSlotData source;
    private boolean randomly;
}
