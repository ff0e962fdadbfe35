// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.DisconnectFailReason;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Tells the client why it is being disconnected.
 */
@Data
public class DisconnectPacket implements BedrockPacket {

    private DisconnectFailReason reason = DisconnectFailReason.UNKNOWN;
    private String kickMessage = "";

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
