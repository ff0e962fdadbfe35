// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * A chat line, message or translation shown to the player, or a chat line the player sent.
 */
@Data
public class TextPacket implements BedrockPacket {

    private Type type = Type.RAW;
    private boolean needsTranslation;
    private String sourceName = "";
    private String message = "";
    private List<String> parameters = new ArrayList<>();
    private String xuid = "";

    public enum Type {
        RAW,
        CHAT,
        TRANSLATION,
        POPUP,
        TIP,
        SYSTEM,
        WHISPER,
        ANNOUNCEMENT
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
