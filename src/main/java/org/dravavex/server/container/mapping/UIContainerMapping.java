package org.dravavex.server.container.mapping;

import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

/**
 * One slot of the group that a slot type of the UI container stands for, whatever UI slot the
 * client names with it.
 */
public class UIContainerMapping extends ContainerMapping {

    private final int slot;

    public UIContainerMapping(ContainerSlotType slotType, SlotGroup slots) {
        this(slotType, slots, 0);
    }

    public UIContainerMapping(ContainerSlotType slotType, SlotGroup slots, int slot) {
        super(slotType, slots, 1, 0);
        this.slot = slot;
    }

    @Override
    public int getSlot(int uiSlot) {
        return this.slot;
    }
}
