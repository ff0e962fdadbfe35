package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.CraftingView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.server.player.CloudPlayer;

/**
 * The two by two crafting grid of a player's inventory, in slots 28 to 31 of its UI container.
 */
public class CloudCraftingView extends CloudPlayerContainerView implements CraftingView {

    public CloudCraftingView(CloudPlayer player) {
        super(SlotGroupTypes.CRAFTING, player, player.getUiContainer(), 4, 28);
    }
}
