/*
 * Wraps a block's storage container as a slot group of the given type and keeps the block it
 * belongs to, so callers holding the view can reach the block.
 */
package org.dravavex.server.container.view;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.inventory.view.BlockStorageView;
import org.dravavex.api.inventory.view.SlotGroupType;
import org.dravavex.server.container.CloudContainer;

/**
 * The slots of a storage block's container.
 */
public class CloudBlockStorageView extends CloudSlotGroupBase implements BlockStorageView {

    @Getter
    private final Block block;

    public CloudBlockStorageView(SlotGroupType<BlockStorageView> slotGroupType, Block block, CloudContainer container) {
        super(slotGroupType, container);
        this.block = block;
    }
}
