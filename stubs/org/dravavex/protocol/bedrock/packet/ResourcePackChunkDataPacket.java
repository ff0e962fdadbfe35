// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * One chunk of a resource pack's bytes.
 */
@Data
public class ResourcePackChunkDataPacket implements BedrockPacket {

    private UUID packId;
    private String packVersion;
    private int chunkIndex;
    private long progress;
    private ByteBuf data;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
