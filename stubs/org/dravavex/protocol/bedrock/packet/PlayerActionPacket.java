// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.PlayerActionType;
import org.dravavex.protocol.common.PacketSignal;

/**
 * A player action such as starting or stopping to break a block.
 */
@Data
public class PlayerActionPacket implements BedrockPacket {

    private long runtimeEntityId;
    private PlayerActionType action;
    private Vector3i blockPosition;
    private Vector3i resultPosition;
    private int face;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
