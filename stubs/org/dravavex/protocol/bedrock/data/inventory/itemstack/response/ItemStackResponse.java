// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.response;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The answer to one item stack request: its status and the slots the client should now show.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemStackResponse {

    private ItemStackResponseStatus status;
    private int requestId;
    private List<ItemStackResponseContainer> containers = new ArrayList<>();
}
