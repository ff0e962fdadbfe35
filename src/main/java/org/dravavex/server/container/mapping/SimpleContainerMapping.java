/*
 * Maps one client slot type onto a whole slot group with offset zero, so UI slot n is the group's
 * own slot n, checked against the group's size; the factories bind the player inventory and armor
 * views to their slot types.
 */
package org.dravavex.server.container.mapping;

import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.inventory.view.PlayerInventoryView;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

/**
 * Every slot of the group, by its own number.
 */
public class SimpleContainerMapping extends ContainerMapping {

    public SimpleContainerMapping(ContainerSlotType slotType, SlotGroup slots) {
        // The size is read once, when the mapping is made.
        super(slotType, slots, slots.size(), 0);
    }

    public static SimpleContainerMapping forPlayerInventory(PlayerInventoryView inventory) {
        return new SimpleContainerMapping(ContainerSlotType.INVENTORY, inventory);
    }

    public static SimpleContainerMapping armorView(ArmorView armor) {
        return new SimpleContainerMapping(ContainerSlotType.ARMOR, armor);
    }
}
