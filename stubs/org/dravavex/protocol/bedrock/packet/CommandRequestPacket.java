// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * A command the player typed, without its leading slash.
 */
@Data
public class CommandRequestPacket implements BedrockPacket {

    private String command;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
