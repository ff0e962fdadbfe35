// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Shows a painting: its motive hung at a position, facing a horizontal direction.
 */
@Data
public class AddPaintingPacket implements BedrockPacket {

    private long uniqueEntityId;
    private long runtimeEntityId;
    private Vector3f position;
    private int direction;
    private String motive;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
