/*
 * Builds a player's HUD screen. A hotbar view made in the constructor and the player's offhand are
 * mapped onto the client slot types the HUD uses. The same objects are handed out by the HudScreen
 * getters.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.inventory.HudScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.HotbarView;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.container.mapping.ContainerMapping;
import org.dravavex.server.container.mapping.LimitedContainerMapping;
import org.dravavex.server.container.view.CloudHotbarView;
import org.dravavex.server.player.CloudPlayer;

public class CloudHudScreen extends CloudInventoryScreen implements HudScreen {

    private final CloudHotbarView hotbar;

    public CloudHudScreen(CloudPlayer player) {
        super(ScreenTypes.HUD, player);
        this.hotbar = new CloudHotbarView(player);
    }

    @Override
    protected void setupMappings() {
        // HOTBAR and HOTBAR_AND_INVENTORY both resolve to the same hotbar view, each capped at 9
        // slots. A request under either type therefore reaches only the hotbar.
        this.addMapping(new LimitedContainerMapping(ContainerSlotType.HOTBAR, this.hotbar, 9));
        this.addMapping(new LimitedContainerMapping(ContainerSlotType.HOTBAR_AND_INVENTORY, this.hotbar, 9));
        this.addMapping(ContainerMapping.offhandView(this.player.getOffhand()));
    }

    @Override
    public HotbarView getHotbar() {
        return this.hotbar;
    }

    @Override
    public OffhandView getOffhand() {
        // Returned straight from the player, so it is the same view the offhand mapping uses.
        return this.player.getOffhand();
    }
}
