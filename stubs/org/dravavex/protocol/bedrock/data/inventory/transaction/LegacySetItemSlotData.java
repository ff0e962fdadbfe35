// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.transaction;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Slots of one container that a legacy transaction changed.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LegacySetItemSlotData {

    private int containerId;
    private byte[] slots;
}
