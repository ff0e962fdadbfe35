// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.Map;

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
    /**
     * The unique id of the entity the particle goes with, -1 for none.
     */
    private long uniqueEntityId = -1;
    private Map<String, Object> molangVariables = Map.of();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
