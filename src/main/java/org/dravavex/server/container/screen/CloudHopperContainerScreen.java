/*
 * Gives a player a hopper screen over a hopper block. The constructor fetches or creates the
 * hopper block entity and keeps it. That entity's container then serves as the screen's storage.
 * It is also the target of the LEVEL_ENTITY slot mapping, which is added after the parent's
 * mappings.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.block.Block;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.inventory.HopperScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.BlockHopperView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.blockentity.HopperBlockEntity;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.mapping.SimpleContainerMapping;
import org.dravavex.server.player.CloudPlayer;

/**
 * Screen container view for hopper entities.
 */
public class CloudHopperContainerScreen extends CloudBlockContainerScreen implements HopperScreen {

    /**
     * Set once in the constructor; getStorageContainer and setupMappings both read this same
     * entity.
     */
    private final HopperBlockEntity hopperEntity;

    public CloudHopperContainerScreen(CloudPlayer player, Block block) {
        super(ScreenTypes.HOPPER, player, block);
        this.hopperEntity = this.getOrCreateBlockEntity(block, BlockEntityTypes.HOPPER, HopperBlockEntity.class);
    }

    @Override
    protected Container getStorageContainer() {
        return this.hopperEntity.getContainer();
    }

    @Override
    public BlockHopperView getHopper() {
        // Looks the view up from the registered HOPPER slot group rather than building it here.
        return this.getSlotsOrThrow(SlotGroupTypes.HOPPER);
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        // The parent's mappings come first and are kept; the hopper entity then backs the client's
        // LEVEL_ENTITY slots.
        this.addMapping(new SimpleContainerMapping(ContainerSlotType.LEVEL_ENTITY, this.hopperEntity));
    }
}
