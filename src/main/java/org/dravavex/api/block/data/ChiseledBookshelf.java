/*
 * Adds numbered slots to the facing view, read one at a time or as the occupied set, and set one
 * at a time.
 */
package org.dravavex.api.block.data;

import java.util.Set;

import org.dravavex.api.block.BlockState;

public interface ChiseledBookshelf extends Directional {

    int getSlotCount();

    boolean isSlotOccupied(int slot);

    Set<Integer> getOccupiedSlots();

    BlockState withSlotOccupied(int slot, boolean occupied);
}
