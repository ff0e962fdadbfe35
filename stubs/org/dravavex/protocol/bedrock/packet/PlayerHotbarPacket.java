// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * The hotbar slot the player holds.
 */
@Data
public class PlayerHotbarPacket implements BedrockPacket {

    private int selectedHotbarSlot;
    private int containerId;
    private boolean selectHotbarSlot;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
