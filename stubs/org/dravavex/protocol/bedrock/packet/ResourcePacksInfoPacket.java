// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.common.PacketSignal;

/**
 * Offers the server's resource packs, and says whether the client must accept them.
 */
@Data
public class ResourcePacksInfoPacket implements BedrockPacket {

    private boolean forcedToAccept;
    private List<Entry> resourcePackInfos = new ArrayList<>();

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Entry {

        private UUID packId;
        private String packVersion;
        private long packSize;
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
