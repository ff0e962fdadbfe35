// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.common.PacketSignal;

/**
 * A block event, such as a chest lid moving or a note block's particle.
 */
@Data
public class BlockEventPacket implements BedrockPacket {

    private Vector3i blockPosition;
    private int eventType;
    private int eventData;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
