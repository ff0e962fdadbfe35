// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Moves an entity to a position and rotation (pitch, yaw, head yaw).
 */
@Data
public class MoveEntityAbsolutePacket implements BedrockPacket {

    private long runtimeEntityId;
    private Vector3f position;
    private Vector3f rotation;
    private boolean onGround;
    private boolean teleported;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
