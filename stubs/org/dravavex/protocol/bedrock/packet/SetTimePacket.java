// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * The time of day the client shows.
 */
@Data
public class SetTimePacket implements BedrockPacket {

    private int time;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
