// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The player interacts with an entity, or opens its own inventory.
 */
@Data
public class InteractPacket implements BedrockPacket {

    private Action action;
    private long runtimeEntityId;
    private Vector3f mousePosition;

    public enum Action {
        LEAVE_VEHICLE,
        MOUSEOVER,
        OPEN_INVENTORY
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
