// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.UUID;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * The client asks for one chunk of a resource pack.
 */
@Data
public class ResourcePackChunkRequestPacket implements BedrockPacket {

    private UUID packId;
    private String packVersion;
    private int chunkIndex;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
