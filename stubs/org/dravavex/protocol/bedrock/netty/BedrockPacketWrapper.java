// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.netty;

import io.netty.buffer.ByteBuf;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;

/**
 * A packet on its way through a channel, with the sub-clients that send and receive it. Writing
 * one to a channel queues it for the next batch; a flush sends the batch.
 */
@Data
@AllArgsConstructor
public class BedrockPacketWrapper {

    private int packetId;
    private int senderSubClientId;
    private int targetSubClientId;
    private BedrockPacket packet;
    /**
     * Unused by the JSON wire format; kept for callers that pass one.
     */
    private @Nullable ByteBuf packetBuffer;

    public static BedrockPacketWrapper create(int packetId, int senderSubClientId, int targetSubClientId,
                                              BedrockPacket packet, @Nullable ByteBuf packetBuffer) {
        return new BedrockPacketWrapper(packetId, senderSubClientId, targetSubClientId, packet, packetBuffer);
    }
}
