// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.common.PacketSignal;

/**
 * A particle, named by its identifier, shown at a position.
 */
@Data
public class SpawnParticleEffectPacket implements BedrockPacket {

    private int dimensionId;
    private Vector3f position;
    private String identifier;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
