// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.transaction;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Where an inventory action's items come from: a container by id, the creative list, the world.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class InventorySource {

    private Type type;
    private int containerId;

    public enum Type {
        CONTAINER,
        GLOBAL,
        WORLD_INTERACTION,
        CREATIVE
    }
}
