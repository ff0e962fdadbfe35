/*
 * Exposes the player's hotbar as a slot group over the player's own container. Through the holder
 * it reads and changes which hotbar slot is selected, and it reads and writes the item at that
 * slot.
 */
package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.HotbarView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.player.CloudPlayer;

public class CloudHotbarView extends CloudPlayerContainerView implements HotbarView {

    public CloudHotbarView(CloudPlayer player) {
        super(SlotGroupTypes.HOTBAR, player, player.getContainer(), 9, 0);
    }

    public ItemStack getSelectedItem() {
        // The slot index comes from the holder's selected hotbar slot at call time, so the result
        // follows any later selection change.
        return this.getItem(holder.getSelectedHotbarSlot());
    }

    public void setSelectedItem(ItemStack item) {
        this.setItem(holder.getSelectedHotbarSlot(), item);
    }

    public int getSelectedSlot() {
        return this.holder.getSelectedHotbarSlot();
    }

    public void setSelectedSlot(int slot) {
        this.holder.setSelectedHotbarSlot(slot);
    }
}
