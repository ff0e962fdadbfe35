package org.dravavex.server.container.view;

import lombok.Getter;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;

/**
 * The off hand of an entity over a one-slot container.
 */
@Getter
public class CloudOffhandView implements OffhandView {

    private final Entity entity;
    private final CloudContainer container;

    public CloudOffhandView(Entity entity, CloudContainer container) {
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

    @Override
    public ItemStack getOffhandItem() {
        return this.container.getItem(0);
    }

    @Override
    public void setOffhandItem(ItemStack item) {
        this.container.setItem(0, item);
    }
}
