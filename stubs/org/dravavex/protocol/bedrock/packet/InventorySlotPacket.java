// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.protocol.bedrock.data.inventory.FullContainerName;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * One slot of one of the client's containers.
 */
@Data
public class InventorySlotPacket implements BedrockPacket {

    private int containerId;
    private int slot;
    private ItemData item = ItemData.AIR;
    /**
     * The slot type of a slot of the UI container, when it has one.
     */
    private @Nullable FullContainerName containerNameData;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
