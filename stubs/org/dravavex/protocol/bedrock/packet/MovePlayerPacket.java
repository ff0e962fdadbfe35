// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Moves a player: the server's teleport or correction.
 */
@Data
public class MovePlayerPacket implements BedrockPacket {

    private long runtimeEntityId;
    private Vector3f position;
    private Vector3f rotation;
    private Mode mode = Mode.NORMAL;
    private boolean onGround;

    public enum Mode {
        NORMAL,
        RESET,
        TELEPORT,
        HEAD_ROTATION
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
