/*
 * Shows the player's own ender chest container through an ender chest block, mapped as the
 * level-entity slots. The opened flag pairs open with close: startOpen is called on the block
 * entity once the window is open, and stopOpen only when that happened, so a close without a prior
 * open leaves the block entity untouched.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.block.Block;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.StorageScreen;
import org.dravavex.api.inventory.view.BlockStorageView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.blockentity.EnderChestBlockEntity;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.mapping.SimpleContainerMapping;
import org.dravavex.server.container.view.CloudBlockStorageView;
import org.dravavex.server.player.CloudPlayer;

/**
 * The window of an ender chest: the slots of the player's own ender chest, with the chest's lid
 * open while the window is.
 */
public class CloudEnderChestScreen extends CloudBlockContainerScreen implements StorageScreen {

    private final EnderChestBlockEntity enderChest;
    private boolean opened;

    public CloudEnderChestScreen(CloudPlayer player, Block block, EnderChestBlockEntity enderChest) {
        super(ScreenTypes.ENDER_CHEST, player, block);
        this.enderChest = enderChest;
    }

    @Override
    public BlockStorageView getStorage() {
        // Found among the mappings by slot group type, which setupMappings registers with the
        // block storage view.
        return getSlotsOrThrow(SlotGroupTypes.ENDER_CHEST);
    }

    @Override
    protected CloudContainer getStorageContainer() {
        return this.player.getEnderChest();
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        this.addMapping(new SimpleContainerMapping(ContainerSlotType.LEVEL_ENTITY,
                new CloudBlockStorageView(SlotGroupTypes.ENDER_CHEST, this.block, this.getStorageContainer())));
    }

    @Override
    public boolean canOpen() {
        // Opening also needs the chest unblocked, while staying open only needs it not closed and
        // the player in reach, so a chest blocked after opening keeps the window; unlike the
        // parent, the block's type is not compared.
        return this.canKeepOpen() && !this.enderChest.isBlocked();
    }

    @Override
    public boolean canKeepOpen() {
        return !this.enderChest.isClosed() && this.isWithinReach();
    }

    @Override
    public void open() {
        super.open();
        this.opened = true;
        this.enderChest.startOpen(this.player);
    }

    @Override
    public void close() {
        if (this.opened) {
            // The flag is cleared first so a second close does not call stopOpen again.
            this.opened = false;
            this.enderChest.stopOpen(this.player);
        }
        super.close();
    }
}
