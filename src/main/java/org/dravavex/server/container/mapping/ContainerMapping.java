package org.dravavex.server.container.mapping;

import java.util.Objects;

import lombok.Getter;

import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

/**
 * Where the slots a client names by one slot type lie on a screen: a UI slot plus the offset is the
 * slot of the group, within the mapping's size.
 */
@Getter
public class ContainerMapping {

    private final ContainerSlotType slotType;
    private final SlotGroup slots;
    private final int size;
    private final int offset;

    public ContainerMapping(ContainerSlotType slotType, SlotGroup slots, int size, int offset) {
        this.slotType = slotType;
        this.slots = slots;
        this.size = size;
        this.offset = offset;
    }

    public static ContainerMapping offhandView(OffhandView offhand) {
        return new ContainerMapping(ContainerSlotType.OFFHAND, offhand, 1, 0);
    }

    /**
     * The group's slot the UI slot is; outside the mapping an {@link IndexOutOfBoundsException}.
     */
    public int getSlot(int uiSlot) {
        return Objects.checkIndex(uiSlot + this.offset, this.size);
    }
}
