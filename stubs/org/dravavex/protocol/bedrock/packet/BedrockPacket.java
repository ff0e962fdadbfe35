// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.packet;

import org.dravavex.protocol.common.PacketSignal;

/**
 * A packet: a plain bean whose properties are its fields on the wire (see BedrockPacketJson).
 */
public interface BedrockPacket {

    /**
     * Passes this packet to the handler's method for its type.
     */
    PacketSignal handle(BedrockPacketHandler handler);
}
