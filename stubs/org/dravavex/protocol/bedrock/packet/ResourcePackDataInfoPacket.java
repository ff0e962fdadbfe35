// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.UUID;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.ResourcePackType;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Announces a resource pack's download: its size, chunk count and hash.
 */
@Data
public class ResourcePackDataInfoPacket implements BedrockPacket {

    private UUID packId;
    private String packVersion;
    private long maxChunkSize;
    private long chunkCount;
    private long compressedPackSize;
    private byte[] hash;
    private ResourcePackType type;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
