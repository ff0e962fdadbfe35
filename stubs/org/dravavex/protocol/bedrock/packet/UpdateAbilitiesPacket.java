// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.EnumSet;
import java.util.Set;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.Ability;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The abilities a player has and its fly and walk speeds.
 */
@Data
public class UpdateAbilitiesPacket implements BedrockPacket {

    private long uniqueEntityId;
    private Set<Ability> abilities = EnumSet.noneOf(Ability.class);
    private float flySpeed;
    private float walkSpeed;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
