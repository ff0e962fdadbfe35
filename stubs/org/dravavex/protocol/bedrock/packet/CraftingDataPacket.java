// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.inventory.crafting.CraftingRecipeData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The recipes the client may choose from, each with its network id.
 */
@Data
public class CraftingDataPacket implements BedrockPacket {

    private List<CraftingRecipeData> craftingData = new ArrayList<>();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
