/*
 * Shows an entity's inventory through an EntityStorage owner. The storage view is taken from the
 * owner at construction and mapped as the level-entity slot type. open refuses owners unavailable
 * to the player. Otherwise it sends a container-open packet built from the owner's window type and
 * the entity's position and id, resends all inventories, and registers the player as a viewer;
 * close removes that registration.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.EntityStorageScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.StorageView;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.packet.ContainerOpenPacket;
import org.dravavex.server.container.mapping.SimpleContainerMapping;
import org.dravavex.server.container.view.CloudEntityStorageView;
import org.dravavex.server.entity.component.EntityStorage;
import org.dravavex.server.player.CloudPlayer;

public class CloudEntityStorageScreen extends CloudContainerScreen implements EntityStorageScreen {
    private final EntityStorage storageOwner;
    private final CloudEntityStorageView storage;

    public CloudEntityStorageScreen(CloudPlayer player, EntityStorage storageOwner) {
        super(ScreenTypes.ENTITY_STORAGE, player);
        this.storageOwner = storageOwner;
        // Captured once; the screen keeps this view even if the owner later returns a different
        // one.
        this.storage = storageOwner.getInventory();
    }

    public Entity getEntity() {
        return this.storageOwner.getEntity();
    }

    @Override
    public StorageView getStorage() {
        return this.storage;
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        addMapping(new SimpleContainerMapping(ContainerSlotType.LEVEL_ENTITY, this.storage));
    }

    @Override
    public void open() {
        if (this.storageOwner.isUnavailableTo(this.player)) {
            // Thrown before any packet is built or viewer added, so a failed open leaves no state
            // behind.
            throw new IllegalStateException("Entity inventory is no longer accessible");
        }

        ContainerOpenPacket packet = new ContainerOpenPacket();
        packet.setType(this.storageOwner.getWindowType());
        // The entity's position is converted to an integer block position for the packet.
        packet.setBlockPosition(getEntity().getPosition().toInt());
        packet.setUniqueEntityId(getEntity().getUniqueId());
        openWindow(packet, this.storage.getContainer());
        // All inventories are resent after the window opens.
        this.player.getInventoryManager().sendAllInventories();

        // The player becomes a viewer only after the window and inventories have been sent.
        this.storageOwner.addViewer(this.player);
    }

    @Override
    public void close() {
        // Undoes the addViewer call made in open.
        this.storageOwner.removeViewer(this.player);
    }
}
