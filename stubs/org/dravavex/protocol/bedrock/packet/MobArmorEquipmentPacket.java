// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The armor an entity wears.
 */
@Data
public class MobArmorEquipmentPacket implements BedrockPacket {

    private long runtimeEntityId;
    private ItemData helmet = ItemData.AIR;
    private ItemData chestplate = ItemData.AIR;
    private ItemData leggings = ItemData.AIR;
    private ItemData boots = ItemData.AIR;
    private ItemData body = ItemData.AIR;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
