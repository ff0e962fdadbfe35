// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponse;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The server's answers to item stack requests.
 */
@Data
public class ItemStackResponsePacket implements BedrockPacket {

    private List<ItemStackResponse> entries = new ArrayList<>();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
