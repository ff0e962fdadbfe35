package org.dravavex.api.inventory.view;

import org.dravavex.api.blockentity.Furnace;

/**
 * A furnace's ingredient, fuel and result slots.
 */
public interface BlockFurnaceView extends SlotGroup {

    SlotGroupType<BlockFurnaceView> getSlotGroupType();

    Furnace getBlockEntity();
}
