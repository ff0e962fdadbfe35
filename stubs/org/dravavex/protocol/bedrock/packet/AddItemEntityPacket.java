// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Shows an item lying in the level: the stack it holds, where it is and how it moves.
 */
@Data
public class AddItemEntityPacket implements BedrockPacket {

    private long uniqueEntityId;
    private long runtimeEntityId;
    private ItemData itemInHand;
    private Vector3f position;
    private Vector3f motion;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
