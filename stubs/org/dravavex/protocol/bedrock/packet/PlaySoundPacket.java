// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.common.PacketSignal;

/**
 * A named sound at a position.
 */
@Data
public class PlaySoundPacket implements BedrockPacket {

    private String sound;
    private Vector3f position;
    private float volume;
    private float pitch;
    private long serverSoundHandle;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
