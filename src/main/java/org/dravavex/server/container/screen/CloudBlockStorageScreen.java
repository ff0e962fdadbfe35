/*
 * A container screen for a block whose storage is the container of a block entity. One constructor
 * resolves that entity from the block and an expected block entity type; the other takes it
 * directly. The factories pair a screen type with its client slot type, block entity type and slot
 * group. `setupMappings` wraps the entity's container in a storage view and maps the client slot
 * type onto it, and `getStorage` looks up the slots under the same slot group type.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.block.Block;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.inventory.ScreenType;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.StorageScreen;
import org.dravavex.api.inventory.view.BlockStorageView;
import org.dravavex.api.inventory.view.SlotGroupType;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.blockentity.ContainerBlockEntity;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.mapping.SimpleContainerMapping;
import org.dravavex.server.container.view.CloudBlockStorageView;
import org.dravavex.server.player.CloudPlayer;

public class CloudBlockStorageScreen extends CloudBlockContainerScreen implements StorageScreen {

    /**
     * The block entity whose container backs this screen; subclasses can reach it.
     */
    protected final ContainerBlockEntity storageEntity;
    /**
     * Client slot type that the storage view is mapped under in setupMappings.
     */
    private final ContainerSlotType slotType;
    private final SlotGroupType<BlockStorageView> storageSlotGroupType;

    protected CloudBlockStorageScreen(ScreenType<? extends StorageScreen> type, CloudPlayer player, Block block,
                                      ContainerSlotType slotType, BlockEntityType<?> entityType, SlotGroupType<BlockStorageView> storageSlotGroupType) {
        // Resolves the block's entity of the given type via getOrCreateBlockEntity, expecting a
        // ContainerBlockEntity.
        this(type, player, block, slotType, getOrCreateBlockEntity(block, entityType, ContainerBlockEntity.class), storageSlotGroupType);
    }

    protected CloudBlockStorageScreen(ScreenType<? extends StorageScreen> type, CloudPlayer player, Block block,
                                      ContainerSlotType slotType, ContainerBlockEntity storageEntity, SlotGroupType<BlockStorageView> storageSlotGroupType) {
        super(type, player, block);
        this.storageEntity = storageEntity;
        this.slotType = slotType;
        this.storageSlotGroupType = storageSlotGroupType;
    }

    public static CloudBlockStorageScreen barrel(CloudPlayer player, Block block) {
        // A barrel maps its storage under the BARREL slot type.
        return new CloudBlockStorageScreen(ScreenTypes.BARREL, player, block, ContainerSlotType.BARREL,
                BlockEntityTypes.BARREL, SlotGroupTypes.BARREL);
    }

    /**
     * Pairs the brewing stand screen type with its block entity type and slot group; its five slots
     * go by the window's id.
     */
    public static CloudBlockStorageScreen brewingStand(CloudPlayer player, Block block) {
        return new CloudBlockStorageScreen(ScreenTypes.BREWING_STAND, player, block, ContainerSlotType.LEVEL_ENTITY,
                BlockEntityTypes.BREWING_STAND, SlotGroupTypes.BREWING_STAND);
    }

    @Override
    public BlockStorageView getStorage() {
        // Uses the same slot group type that setupMappings gives the storage view.
        return getSlotsOrThrow(this.storageSlotGroupType);
    }

    @Override
    protected CloudContainer getStorageContainer() {
        return this.storageEntity.getContainer();
    }

    @Override
    protected void setupMappings() {
        // Base mappings are added first, before the storage mapping.
        super.setupMappings();

        // The view reads getStorageContainer(), so a subclass that overrides it changes which
        // container is mapped.
        CloudBlockStorageView storageView = new CloudBlockStorageView(this.storageSlotGroupType, this.block,
                this.getStorageContainer());

        this.addMapping(new SimpleContainerMapping(this.slotType, storageView));
    }
}
