// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.protocol.bedrock.data.skin.SerializedSkin;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Adds players to, or removes them from, the client's player list.
 */
@Data
public class PlayerListPacket implements BedrockPacket {

    private List<Entry> entries = new ArrayList<>();

    public enum Action {
        ADD,
        REMOVE
    }

    @Data
    @NoArgsConstructor
    public static class Entry {

        private UUID uuid;
        private Action action;
        private long entityId;
        private String name;
        private String xuid;
        private String platformChatId;
        private SerializedSkin skin;
        private String color;

        public Entry(UUID uuid) {
            this.uuid = uuid;
        }
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
