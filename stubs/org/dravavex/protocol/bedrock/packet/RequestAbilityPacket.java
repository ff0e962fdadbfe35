// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.Ability;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The client asks to change an ability, such as flying.
 */
@Data
public class RequestAbilityPacket implements BedrockPacket {

    private Ability ability;
    private boolean boolValue;
    private float floatValue;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
