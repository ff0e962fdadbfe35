// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import io.netty.buffer.ByteBuf;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * A chunk column in the server's own chunk format.
 */
@Data
public class LevelChunkPacket implements BedrockPacket {

    private int chunkX;
    private int chunkZ;
    private int dimension;
    private int subChunksLength;
    private ByteBuf data;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
