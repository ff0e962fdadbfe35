/*
 * Shows a dispenser's storage, plus the player inventory mappings from the base classes. The
 * constructor fetches or creates the dispenser block entity at the block. That entity then
 * supplies the storage container and is mapped as the level-entity slot type.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.block.Block;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.inventory.DispenserScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.BlockDispenserView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.blockentity.DispenserBlockEntity;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.mapping.SimpleContainerMapping;
import org.dravavex.server.player.CloudPlayer;

public class CloudDispenserContainerScreen extends CloudBlockContainerScreen implements DispenserScreen {
    private final DispenserBlockEntity dispenserEntity;

    public CloudDispenserContainerScreen(CloudPlayer player, Block block) {
        super(ScreenTypes.DISPENSER, player, block);
        // getOrCreateBlockEntity is given the expected type and class, so the field holds a
        // DispenserBlockEntity.
        this.dispenserEntity = getOrCreateBlockEntity(block, BlockEntityTypes.DISPENSER, DispenserBlockEntity.class);
    }

    @Override
    protected Container getStorageContainer() {
        // Read from the entity on each call, not cached.
        return this.dispenserEntity.getContainer();
    }

    public BlockDispenserView getDispenser() {
        return getSlotsOrThrow(SlotGroupTypes.DISPENSER);
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        // The block entity itself is passed as the container for LEVEL_ENTITY, after the base
        // player mappings.
        addMapping(new SimpleContainerMapping(ContainerSlotType.LEVEL_ENTITY, this.dispenserEntity));
    }
}
