/*
 * Exposes an entity's off-hand item as slot 0 of a container, reading and writing it through the
 * slot-group base.
 */
package org.dravavex.server.container.view;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;

/**
 * The off hand of an entity over a one-slot container.
 */
public class CloudOffhandView extends CloudSlotGroupBase implements OffhandView {

    public CloudOffhandView(Entity entity, CloudContainer container) {
        super(SlotGroupTypes.OFFHAND, container);
    }

    @Override
    public ItemStack getOffhandItem() {
        // Slot 0 is passed through unchanged by the base mapping, so this reads container slot 0.
        return this.getItem(0);
    }

    @Override
    public void setOffhandItem(ItemStack item) {
        // Writes go to container slot 0 in the same way.
        this.setItem(0, item);
    }
}
