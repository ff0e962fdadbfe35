// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.common.PacketSignal;

/**
 * The order in which the client applies the resource packs.
 */
@Data
public class ResourcePackStackPacket implements BedrockPacket {

    private boolean forcedToAccept;
    private List<Entry> resourcePacks = new ArrayList<>();
    private String gameVersion;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Entry {

        private String packId;
        private String packVersion;
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
