// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * An entity's animation, such as swinging its arm.
 */
@Data
public class AnimatePacket implements BedrockPacket {

    private Action action;
    private long runtimeEntityId;

    public enum Action {
        SWING_ARM,
        WAKE_UP,
        CRITICAL_HIT
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
