// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Weaves the pattern, by its id, into the loom's banner that many times.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CraftLoomAction implements ItemStackRequestAction {
    private String patternId;
    private int timesCrafted;
}
