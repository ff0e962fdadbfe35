// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.UUID;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * The player's sign-in: name, UUID and XUID, given plainly.
 */
@Data
public class LoginPacket implements BedrockPacket {

    private String name;
    private UUID uuid;
    private String xuid = "";

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
