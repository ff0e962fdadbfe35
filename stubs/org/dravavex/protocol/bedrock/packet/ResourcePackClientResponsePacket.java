// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.common.PacketSignal;

/**
 * The client's answer to the pack offer or the pack stack.
 */
@Data
public class ResourcePackClientResponsePacket implements BedrockPacket {

    private Status status;
    private List<String> packIds = new ArrayList<>();

    public enum Status {
        REFUSED,
        SEND_PACKS,
        HAVE_ALL_PACKS,
        COMPLETED
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
