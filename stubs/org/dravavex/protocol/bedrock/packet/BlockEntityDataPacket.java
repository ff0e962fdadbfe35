// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The client-visible data of a block entity.
 */
@Data
public class BlockEntityDataPacket implements BedrockPacket {

    private Vector3i blockPosition;
    private NbtMap data;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
