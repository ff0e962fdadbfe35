package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.inventory.view.CraftingView;
import org.dravavex.api.inventory.view.CursorView;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.inventory.view.PlayerInventoryView;

/**
 * The player's own inventory window, with its armor, off hand and two by two crafting grid.
 */
public interface PlayerInventoryScreen extends InventoryScreen {

    PlayerInventoryView getInventory();

    CraftingView getCraftingGrid();

    ArmorView getArmor();

    OffhandView getOffhand();

    CursorView getCursor();
}
