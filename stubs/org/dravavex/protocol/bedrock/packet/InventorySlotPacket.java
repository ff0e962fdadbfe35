// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * One slot of one of the client's containers.
 */
@Data
public class InventorySlotPacket implements BedrockPacket {

    private int containerId;
    private int slot;
    private ItemData item = ItemData.AIR;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
