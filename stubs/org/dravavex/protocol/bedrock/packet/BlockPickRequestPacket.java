// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The player picks the item of a block, to hold it.
 */
@Data
public class BlockPickRequestPacket implements BedrockPacket {

    private Vector3i blockPosition;
    private boolean addUserData;
    private int hotbarSlot;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
