// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The reader of a lectern turned its book to a page.
 */
@Data
public class LecternUpdatePacket implements BedrockPacket {

    private Vector3i blockPosition;
    private int page;
    private int totalPages;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
