package org.dravavex.server.blockentity;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.blockentity.data.CloudBlockEntityData;
import org.dravavex.server.blockentity.data.CloudContainerData;
import org.dravavex.server.container.CloudContainer;

/**
 * A block entity whose slots hold items, which hoppers may fill and empty.
 */
public abstract class ContainerBlockEntity extends BaseBlockEntity implements AutomatedBlockStorage, SlotGroup {

    protected ContainerBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudBlockEntityData state) {
        super(type, chunk, position, state);
    }

    /**
     * With slots of their own, of the size given, held by the data as its {@code Items}.
     */
    protected ContainerBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudContainerData state, int size) {
        Storage storage = new Storage(size);
        state.setItems(storage);
        super(type, chunk, position, state);
        // Set after the super call, so slot changes before this point do not reach the entity.
        storage.owner = this;
    }

    protected abstract ItemContainer items();

    public CloudContainer getContainer() {
        return (CloudContainer) this.items();
    }

    @Override
    public int size() {
        return this.getContainer().size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.getContainer().getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        this.getContainer().setItem(slot, item);
    }

    @Override
    public int getMaxStackSize(int slot) {
        return this.getContainer().getMaxStackSize(slot);
    }

    @Override
    public ItemStack[] getContents() {
        return this.getContainer().getContents();
    }

    @Override
    public void clear() {
        this.getContainer().clear();
    }

    @Override
    public boolean isEmpty() {
        return this.getContainer().isEmpty();
    }

    /**
     * Shown to the players around it, with its name.
     */
    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        if (this.hasCustomName()) {
            tag.putString("CustomName", this.getCustomName());
        }
    }

    /**
     * Drops the items and empties the slots.
     */
    @Override
    public void onBreak() {
        ItemStack[] contents = this.items().getContents();
        this.items().clear();
        for (ItemStack item : contents) {
            this.dropItemOnBreak(item);
        }
    }

    /**
     * A slot changed: the chunk is to be stored again, and the comparators reading the block read it
     * again.
     */
    protected void onContainerChange() {
        this.setDirty();
        if (this.getLevel() != null) {
            this.getLevel().updateComparatorOutputLevel(this.getPosition());
        }
    }

    private static class Storage extends CloudContainer {

        private @Nullable ContainerBlockEntity owner;

        private Storage(int size) {
            super(size);
        }

        @Override
        protected void onSlotChange(int slot, ItemStack previousItem) {
            if (this.owner != null && !this.owner.isClosed()) {
                this.owner.onContainerChange();
            }
            super.onSlotChange(slot, previousItem);
        }

        @Override
        protected void onContentsChange() {
            if (this.owner != null && !this.owner.isClosed()) {
                this.owner.onContainerChange();
            }
            super.onContentsChange();
        }
    }
}
