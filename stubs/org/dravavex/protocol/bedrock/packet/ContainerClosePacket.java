// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Closes a container window.
 */
@Data
public class ContainerClosePacket implements BedrockPacket {

    private byte id;
    private ContainerType type;
    private boolean serverInitiated;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
