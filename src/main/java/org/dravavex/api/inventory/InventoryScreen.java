package org.dravavex.api.inventory;

import org.dravavex.api.player.Player;

/**
 * What a player has open: the HUD when nothing else, or a window such as a chest's.
 */
public interface InventoryScreen {

    ScreenType<?> getType();

    Player getPlayer();
}
