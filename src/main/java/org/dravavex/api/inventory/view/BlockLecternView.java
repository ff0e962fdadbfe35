/*
 * A lectern's book slot view, tied to its block entity.
 */
package org.dravavex.api.inventory.view;

import org.dravavex.api.blockentity.Lectern;

/**
 * A lectern's book slot.
 */
public interface BlockLecternView extends SlotGroup {

    SlotGroupType<? extends SlotGroup> getSlotGroupType();

    Lectern getBlockEntity();
}
