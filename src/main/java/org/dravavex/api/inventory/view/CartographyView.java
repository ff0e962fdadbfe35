package org.dravavex.api.inventory.view;

import org.dravavex.api.item.ItemStack;

/**
 * The map, additional item and result slots of a cartography table.
 */
public interface CartographyView extends SlotGroup {

    ItemStack getInput();

    ItemStack getAdditional();
}
