// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.inventory.EnchantOptionData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The offers of the enchanting table the player has open.
 */
@Data
public class PlayerEnchantOptionsPacket implements BedrockPacket {

    private List<EnchantOptionData> options = new ArrayList<>();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
