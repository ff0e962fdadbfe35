/*
 * Presents a run of slots within one of a player's containers. Group slot i maps to container slot
 * offset + i, and the inherited get, set and max-stack calls all go through that mapping.
 */
package org.dravavex.server.container.view;

import java.util.Objects;

import org.dravavex.api.inventory.view.SlotGroupType;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.player.CloudPlayer;

/**
 * A run of slots of one of a player's containers, from the offset on.
 */
public class CloudPlayerContainerView extends CloudSlotGroupBase {

    protected final CloudPlayer holder;
    private final int size;
    private final int offset;

    public CloudPlayerContainerView(SlotGroupType<?> slotGroupType, CloudPlayer holder, CloudContainer container, int size, int offset) {
        super(slotGroupType, container);
        this.holder = holder;
        this.size = size;
        this.offset = offset;
    }

    @Override
    public int getContainerSlot(int slot) {
        // Any slot outside 0 to size - 1 throws an IndexOutOfBoundsException before the offset is
        // added. With offset 9 and size 27, slot 0 is container slot 9 and slot 26 is container
        // slot 35.
        return this.offset + Objects.checkIndex(slot, this.size);
    }

    @Override
    public int size() {
        return this.size;
    }
}
