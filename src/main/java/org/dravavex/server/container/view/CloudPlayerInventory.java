/*
 * Gives a player inventory view that forwards each call to the container returned by the player's
 * getContainer, looked up on every call. The selected slot is the player's hotbar selection, and
 * the selected-item methods read or write the container slot with that index.
 */
package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.PlayerInventoryView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.player.CloudPlayer;

/**
 * A player's inventory over its container; the selected slot is the player's hotbar slot.
 */
public class CloudPlayerInventory implements PlayerInventoryView {

    /**
     * The view holds no slots of its own; every call reads this player's container or hotbar
     * selection.
     */
    private final CloudPlayer player;

    public CloudPlayerInventory(CloudPlayer player) {
        this.player = player;
    }

    @Override
    public int size() {
        // The size is that of the whole container.
        return this.player.getContainer().size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.player.getContainer().getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        this.player.getContainer().setItem(slot, item);
    }

    @Override
    public int getSelectedSlot() {
        return this.player.getSelectedHotbarSlot();
    }

    @Override
    public ItemStack getSelectedItem() {
        // The hotbar index is used directly as a container slot, so hotbar slot 3 reads container
        // slot 3.
        return this.getItem(this.getSelectedSlot());
    }

    @Override
    public void setSelectedItem(ItemStack item) {
        this.setItem(this.getSelectedSlot(), item);
    }

    @Override
    public ItemStack[] addItem(ItemStack... items) {
        return this.player.getContainer().addItem(items);
    }

    @Override
    public boolean contains(ItemStack item) {
        // Delegates the contains check to the container.
        return this.player.getContainer().contains(item);
    }
}
