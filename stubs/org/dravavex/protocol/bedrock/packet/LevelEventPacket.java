// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.protocol.common.PacketSignal;

/**
 * A level event (particles, sounds) at a position.
 */
@Data
public class LevelEventPacket implements BedrockPacket {

    private LevelEvent type;
    private Vector3f position;
    private int data;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
