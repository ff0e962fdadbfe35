package org.dravavex.server.container.view;

import lombok.Getter;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;

/**
 * The armor slots of an entity over a four-slot container.
 */
@Getter
public class CloudArmorView implements ArmorView {

    private final Entity entity;
    private final CloudContainer container;

    public CloudArmorView(Entity entity, CloudContainer container) {
        this.entity = entity;
        this.container = container;
    }

    @Override
    public int size() {
        return this.container.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.container.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        this.container.setItem(slot, item);
    }
}
