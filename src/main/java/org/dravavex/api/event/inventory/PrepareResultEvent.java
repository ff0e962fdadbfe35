package org.dravavex.api.event.inventory;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.event.Event;
import org.dravavex.api.inventory.InventoryScreen;
import org.dravavex.api.item.ItemStack;

/**
 * A screen whose result the server makes, such as a loom's, is about to offer it; listeners may
 * change it, or empty it to offer none.
 */
@Getter
public class PrepareResultEvent implements Event {

    private final InventoryScreen screen;
    @Setter
    private ItemStack result;

    public PrepareResultEvent(InventoryScreen screen, ItemStack result) {
        this.screen = screen;
        this.result = result;
    }
}
