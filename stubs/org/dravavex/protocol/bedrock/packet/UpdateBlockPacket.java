// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.EnumSet;
import java.util.Set;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Sets one layer of a block at a position.
 */
@Data
public class UpdateBlockPacket implements BedrockPacket {

    private Vector3i blockPosition;
    private int dataLayer;
    private Set<Flag> flags = EnumSet.noneOf(Flag.class);
    private BlockDefinition definition;

    public enum Flag {
        NEIGHBORS,
        NETWORK,
        NO_GRAPHIC,
        PRIORITY
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
