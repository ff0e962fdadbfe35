/*
 * Base screen for any container view that also shows the player's own inventory and cursor.
 * setupMappings registers the slot mappings for inventory, hotbar, cursor and created output;
 * subclasses call it first and then add their own storage mapping. The getters fetch the
 * registered slot groups by type.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.inventory.ContainerScreen;
import org.dravavex.api.inventory.ScreenType;
import org.dravavex.api.inventory.view.CursorView;
import org.dravavex.api.inventory.view.PlayerInventoryView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.container.mapping.ContainerMapping;
import org.dravavex.server.container.mapping.LimitedContainerMapping;
import org.dravavex.server.container.mapping.SimpleContainerMapping;
import org.dravavex.server.container.mapping.UIContainerMapping;
import org.dravavex.server.container.view.CloudCreatedOutputView;
import org.dravavex.server.container.view.CloudCursorView;
import org.dravavex.server.container.view.CloudPlayerInventory;
import org.dravavex.server.player.CloudPlayer;

public class CloudContainerScreen extends CloudInventoryScreen implements ContainerScreen {
    /**
     * Only used negated, as the last argument of the created-output mapping below.
     */
    private static final int CREATED_OUTPUT_PROTOCOL_SLOT = 50;

    protected final CloudCursorView cursor;

    public CloudContainerScreen(ScreenType<?> type, CloudPlayer player) {
        super(type, player);
        // A new cursor view is made for each screen, bound to this player.
        this.cursor = new CloudCursorView(player);
    }

    public PlayerInventoryView getPlayerInventory() {
        return getSlotsOrThrow(SlotGroupTypes.INVENTORY);
    }

    public CursorView getCursor() {
        return getSlotsOrThrow(SlotGroupTypes.CURSOR);
    }

    @Override
    protected void setupMappings() {
        CloudPlayerInventory inventoryView = this.player.getInventory();
        addMapping(SimpleContainerMapping.forPlayerInventory(inventoryView));
        // The hotbar and hotbar-plus-inventory slot types share the same inventory view, limited
        // to its first 9 and 36 slots respectively.
        addMapping(new LimitedContainerMapping(ContainerSlotType.HOTBAR, inventoryView, 9));
        addMapping(new LimitedContainerMapping(ContainerSlotType.HOTBAR_AND_INVENTORY, inventoryView, 36));
        addMapping(new UIContainerMapping(ContainerSlotType.CURSOR, this.cursor));
        // The created-output view has a single slot, and its mapping gets
        // -CREATED_OUTPUT_PROTOCOL_SLOT, i.e. -50.
        addMapping(new ContainerMapping(ContainerSlotType.CREATED_OUTPUT,
            new CloudCreatedOutputView(this.player), 1, -CREATED_OUTPUT_PROTOCOL_SLOT));
    }
}
