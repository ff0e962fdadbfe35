// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.entity.EntityDataMap;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Shows an entity to the client.
 */
@Data
public class AddEntityPacket implements BedrockPacket {

    private long uniqueEntityId;
    private long runtimeEntityId;
    private String identifier;
    private Vector3f position;
    private Vector3f motion;
    private float pitch;
    private float yaw;
    private float headYaw;
    private EntityDataMap metadata = new EntityDataMap();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
