// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.bedrock.data.inventory.transaction.InventoryActionData;
import org.dravavex.protocol.bedrock.data.inventory.transaction.LegacySetItemSlotData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * An inventory transaction: item use on a block or entity, or legacy slot changes.
 */
@Data
public class InventoryTransactionPacket implements BedrockPacket {

    private TransactionType transactionType = TransactionType.NORMAL;
    private List<InventoryActionData> actions = new ArrayList<>();
    private int legacyRequestId;
    private List<LegacySetItemSlotData> legacySlots = new ArrayList<>();
    private int actionType;
    private Vector3i blockPosition;
    private int blockFace;
    private int hotbarSlot;
    private ItemData itemInHand = ItemData.AIR;
    private Vector3f playerPosition;
    private Vector3f clickPosition;
    private long runtimeEntityId;
    private BlockDefinition blockDefinition;

    public enum TransactionType {
        NORMAL,
        INVENTORY_MISMATCH,
        ITEM_USE,
        ITEM_USE_ON_ENTITY,
        ITEM_RELEASE
    }

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
