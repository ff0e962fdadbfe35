// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The item an entity holds, or the hotbar slot a player selects.
 */
@Data
public class MobEquipmentPacket implements BedrockPacket {

    private long runtimeEntityId;
    private ItemData item = ItemData.AIR;
    private int containerId;
    private int inventorySlot;
    private int hotbarSlot;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
