// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Opens a container window, placed at a block or tied to an entity.
 */
@Data
public class ContainerOpenPacket implements BedrockPacket {

    private byte id;
    private ContainerType type;
    private Vector3i blockPosition;
    private long uniqueEntityId;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
