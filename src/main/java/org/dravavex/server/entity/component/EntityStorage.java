/*
 * Manages an inventory attached to an entity and the players viewing it. open shows a storage
 * screen once access checks pass, and addViewer and removeViewer keep the viewer set in step with
 * the container's listeners. When enabled, chest sounds play on the first open and the last close.
 * Every slot or contents change marks the entity's chunk dirty. Access requires a valid entity, a
 * living player, the same level and a distance of at most 8 blocks.
 */
package org.dravavex.server.entity.component;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;

import org.dravavex.api.event.inventory.InventoryCloseReason;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.screen.CloudEntityStorageScreen;
import org.dravavex.server.container.view.CloudEntityStorageView;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.player.CloudPlayer;

public class EntityStorage {
    private static final SoundPlayback CHEST_OPEN = new SoundPlayback(SoundTypes.RANDOM_CHESTOPEN, 0.5f, 1.0f);
    private static final SoundPlayback CHEST_CLOSE = new SoundPlayback(SoundTypes.RANDOM_CHESTCLOSED, 0.5f, 1.0f);
    /**
     * Squared distance, so the reach limit is 8 blocks.
     */
    private static final double MAX_ACCESS_DISTANCE_SQUARED = 64.0;

    @Getter
    private final CloudEntity entity;
    @Getter
    private final ContainerType windowType;
    private final boolean chestSounds;
    @Getter
    private final CloudEntityStorageView inventory;
    private final Set<CloudPlayer> viewers = new HashSet<>();

    public EntityStorage(CloudEntity entity, ContainerType windowType, int size, boolean chestSounds) {
        this.entity = entity;
        this.windowType = windowType;
        this.chestSounds = chestSounds;
        // The anonymous container marks the chunk dirty before it runs the parent's change
        // handling.
        this.inventory = new CloudEntityStorageView(new CloudContainer(size) {
            @Override
            protected void onSlotChange(int slot, ItemStack previousItem) {
                EntityStorage.this.markDirty();
                super.onSlotChange(slot, previousItem);
            }

            @Override
            protected void onContentsChange() {
                EntityStorage.this.markDirty();
                super.onContentsChange();
            }
        });
    }

    public boolean isUnavailableTo(CloudPlayer player) {
        if (!this.entity.isValid() || !player.isAlive() || this.entity.getLevel() != player.getLevel()) {
            return true;
        }
        double distanceSquared = player.getPosition().distanceSquared(this.entity.getPosition());
        // Only a distance strictly beyond the limit is refused, so exactly 8 blocks is still
        // allowed.
        return Double.compare(distanceSquared, MAX_ACCESS_DISTANCE_SQUARED) > 0;
    }

    public boolean open(CloudPlayer player) {
        if (this.isUnavailableTo(player)) {
            return false;
        }
        // A player who already has this entity's storage screen open gets no new screen, and the
        // method still returns true.
        if (!(player.getOpenInventory() instanceof CloudEntityStorageScreen screen) || screen.getEntity() != this.entity) {
            player.openInventory(new CloudEntityStorageScreen(player, this));
        }
        return true;
    }

    public void addViewer(CloudPlayer player) {
        // A duplicate add returns false, so a listener is never registered twice and the open
        // sound does not repeat.
        if (this.viewers.add(player)) {
            this.inventory.getContainer().addContainerListener(player);
            if (this.chestSounds && this.viewers.size() == 1) {
                this.entity.getLevel().playSound(this.entity.getPosition(), CHEST_OPEN);
            }
        }
    }

    public void removeViewer(CloudPlayer player) {
        if (this.viewers.remove(player)) {
            this.inventory.getContainer().removeContainerListener(player);
            // No close sound plays when the entity itself is already closed.
            if (this.chestSounds && this.viewers.isEmpty() && !this.entity.isClosed()) {
                this.entity.getLevel().playSound(this.entity.getPosition(), CHEST_CLOSE);
            }
        }
    }

    public void closeUnavailableViewers() {
        // Iterates a snapshot so that the viewer set can change while players are being closed.
        for (CloudPlayer player : Set.copyOf(this.viewers)) {
            if (this.isUnavailableTo(player)) {
                player.closeInventory(InventoryCloseReason.CANT_USE);
            }
        }
    }

    public void dropContents() {
        CloudContainer container = this.inventory.getContainer();
        // The contents are read and the container is cleared before items are dropped at the
        // entity's position; empty stacks are skipped.
        ItemStack[] items = container.getContents();
        container.clear();
        for (ItemStack item : items) {
            if (!item.isEmpty()) {
                this.entity.getLevel().dropItem(this.entity.getPosition(), item);
            }
        }
    }

    public void close() {
        for (CloudPlayer player : Set.copyOf(this.viewers)) {
            player.closeInventory(InventoryCloseReason.CANT_USE);
        }
        // Viewers are closed first and the container is closed afterwards.
        this.inventory.getContainer().close();
    }

    private void markDirty() {
        CloudChunk chunk = this.entity.getChunk();
        // Skipped while the entity is invalid or has no chunk.
        if (this.entity.isValid() && chunk != null) {
            chunk.markDirty();
        }
    }
}
