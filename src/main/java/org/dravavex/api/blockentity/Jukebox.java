package org.dravavex.api.blockentity;

import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.inventory.view.SlotGroupType;

/**
 * A jukebox, whose one slot holds the record it plays.
 */
public interface Jukebox extends BlockEntity, SlotGroup {

    SlotGroupType<Jukebox> getSlotGroupType();

    Jukebox getBlockEntity();

    /**
     * The signal a comparator reads from the record, 0 without one.
     */
    int getComparatorOutput();
}
