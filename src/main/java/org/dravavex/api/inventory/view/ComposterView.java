package org.dravavex.api.inventory.view;

import org.dravavex.api.block.Block;

/**
 * The slot of a composter that items are put into.
 */
public interface ComposterView extends SlotGroup {

    Block getBlock();

    SlotGroupType<ComposterView> getSlotGroupType();
}
