// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.ItemStackRequestAction;

/**
 * One inventory change the client asks for, as a list of actions under a request id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemStackRequest {

    private int requestId;
    private List<ItemStackRequestAction> actions = new ArrayList<>();
    /**
     * Texts the actions refer to by index, such as a new name.
     */
    private List<String> filterStrings = new ArrayList<>();
}
