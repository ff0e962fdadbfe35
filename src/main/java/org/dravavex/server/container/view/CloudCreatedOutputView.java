package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.server.player.CloudPlayer;

/**
 * What a craft of the player made, in slot 50 of its UI container.
 */
public class CloudCreatedOutputView extends CloudPlayerContainerView {

    public CloudCreatedOutputView(CloudPlayer player) {
        super(SlotGroupTypes.CREATED_OUTPUT, player, player.getUiContainer(), 1, 50);
    }
}
