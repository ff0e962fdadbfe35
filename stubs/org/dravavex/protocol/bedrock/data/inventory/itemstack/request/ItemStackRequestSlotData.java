// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.protocol.bedrock.data.inventory.FullContainerName;

/**
 * A slot an item stack request action names: its container, slot and the stack's network id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemStackRequestSlotData {

    private @Nullable FullContainerName containerName;
    private int slot;
    private int stackNetworkId;
}
