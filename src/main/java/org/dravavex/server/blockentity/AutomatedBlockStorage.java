package org.dravavex.server.blockentity;

import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;

/**
 * Adds insertion policy hooks to block entities that expose an item container.
 *
 * <p>By default every item is accepted; implementations override these hooks to restrict routing.</p>
 */
public interface AutomatedBlockStorage extends BlockEntity, ItemContainer {

    /**
     * Returns the container that owns policy-checked insertion slots.
     *
     * @return container used by automated producers, usually this block entity
     */
    default ItemContainer insertionSlots() {
        // By default the whole container accepts automated insertion.
        return this;
    }

    /**
     * Returns whether an insertion slot is reserved for another item category.
     *
     * @param slot destination slot
     * @param direction insertion side
     * @param incoming offered item
     * @return true when the offered item should be refused
     */
    default boolean blocksInsertionFrom(int slot, Direction direction, ItemStack incoming) {
        // By default nothing is refused. Override this to reserve slots for one category, per
        // side.
        return false;
    }

    /**
     * Returns whether extraction from a slot must be prevented.
     *
     * @param slot source slot
     * @return true when the slot must not be drained
     */
    default boolean blocksExtractionBelow(int slot) {
        // By default every slot may be drained.
        return false;
    }
}
