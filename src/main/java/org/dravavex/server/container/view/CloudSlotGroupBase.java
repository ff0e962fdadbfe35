/*
 * Maps a slot group onto a container: each item read, write and max-stack lookup passes the
 * group's slot through getContainerSlot before reaching the container. Here the mapping is
 * identity and the size is the container's, and subclasses may override both to expose a
 * sub-range.
 */
package org.dravavex.server.container.view;

import lombok.Getter;

import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.inventory.view.SlotGroupType;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;

/**
 * A slot group over the slots of a container, slot for slot.
 */
@Getter
public class CloudSlotGroupBase implements SlotGroup {

    private final SlotGroupType<?> slotGroupType;
    private final CloudContainer container;

    public CloudSlotGroupBase(SlotGroupType<?> slotGroupType, CloudContainer container) {
        this.slotGroupType = slotGroupType;
        this.container = container;
    }

    /**
     * The container slot the group's slot is.
     */
    public int getContainerSlot(int slot) {
        // Identity mapping, with no range check here.
        return slot;
    }

    @Override
    public int size() {
        return this.container.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.container.getItem(this.getContainerSlot(slot));
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        this.container.setItem(this.getContainerSlot(slot), item);
    }

    public int getMaxStackSize(int slot) {
        // Uses the same slot mapping as getItem and setItem.
        return this.container.getMaxStackSize(this.getContainerSlot(slot));
    }
}
