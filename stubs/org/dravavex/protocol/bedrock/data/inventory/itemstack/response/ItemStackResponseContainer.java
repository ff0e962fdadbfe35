// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.response;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.bedrock.data.inventory.FullContainerName;

/**
 * The slots of one container in an item stack response.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemStackResponseContainer {

    private FullContainerName containerName;
    private List<ItemStackResponseSlot> items = new ArrayList<>();
}
