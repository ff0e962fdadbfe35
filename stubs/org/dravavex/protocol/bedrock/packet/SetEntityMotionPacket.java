// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Sets an entity's motion.
 */
@Data
public class SetEntityMotionPacket implements BedrockPacket {

    private long runtimeEntityId;
    private Vector3f motion;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
