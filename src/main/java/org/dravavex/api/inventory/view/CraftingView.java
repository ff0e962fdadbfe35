package org.dravavex.api.inventory.view;

/**
 * The slots of a crafting grid.
 */
public interface CraftingView extends SlotGroup {
}
