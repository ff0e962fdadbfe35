package org.dravavex.server.container.mapping;

import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

/**
 * The first slots of the group, up to the limit, by their own numbers.
 */
public class LimitedContainerMapping extends ContainerMapping {

    public LimitedContainerMapping(ContainerSlotType slotType, SlotGroup slots, int limit) {
        super(slotType, slots, limit, 0);
    }
}
