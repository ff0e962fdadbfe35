// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequest;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Inventory changes the client asks for.
 */
@Data
public class ItemStackRequestPacket implements BedrockPacket {

    private List<ItemStackRequest> requests = new ArrayList<>();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
