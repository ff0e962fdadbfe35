package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.HotbarView;
import org.dravavex.api.inventory.view.OffhandView;

/**
 * The screen of a player with no window open: the hotbar and the off hand.
 */
public interface HudScreen extends InventoryScreen {

    HotbarView getHotbar();

    OffhandView getOffhand();
}
