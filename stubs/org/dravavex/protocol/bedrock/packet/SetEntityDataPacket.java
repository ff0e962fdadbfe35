// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.entity.EntityDataMap;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Changes an entity's metadata.
 */
@Data
public class SetEntityDataPacket implements BedrockPacket {

    private long runtimeEntityId;
    private EntityDataMap metadata = new EntityDataMap();
    private long tick;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
