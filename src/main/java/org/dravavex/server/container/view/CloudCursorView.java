package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.CursorView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.server.player.CloudPlayer;

/**
 * The item a player carries with the pointer, in slot 0 of its UI container.
 */
public class CloudCursorView extends CloudPlayerContainerView implements CursorView {

    public CloudCursorView(CloudPlayer player) {
        super(SlotGroupTypes.CURSOR, player, player.getUiContainer(), 1, 0);
    }
}
