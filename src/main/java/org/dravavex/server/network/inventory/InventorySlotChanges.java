package org.dravavex.server.network.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.view.CloudSlotGroupBase;

/**
 * Tracks a player's requested slot mutations for one atomic inventory request.
 */
public class InventorySlotChanges {
    /**
     * Insertion ordered, so commit writes slots in the order they were first touched.
     */
    private final Map<SlotKey, Change> slots = new LinkedHashMap<>();

    /**
     * Resolves the proposed item for a slot, applying any earlier changes made
     * during the same request.
     */
    public ItemStack read(SlotGroup group, int slot) {
        return this.change(group, slot).proposed;
    }

    /**
     * Records a slot mutation and the write to apply after all slots in the
     * request are validated.
     */
    public void write(SlotGroup group, int slot, ItemStack item, Consumer<ItemStack> writer) {
        Change change = this.change(group, slot);
        change.proposed = item;
        // Only the last write recorded for a slot runs at commit.
        change.write = () -> writer.accept(item);
    }

    /**
     * Returns true if the proposed item for a slot differs from its original item.
     */
    public boolean hasChanges(SlotGroup group, int slot) {
        Change change = this.change(group, slot);
        return !change.original.equals(change.proposed);
    }

    /**
     * Returns true if any observed slot changed before the batch was committed.
     */
    public boolean isStale() {
        for (Change change : this.slots.values()) {
            // Reference comparison, so replacing the stack with an equal but distinct instance
            // since first touch still counts as stale.
            if (change.group.getItem(change.slot) != change.original) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the station writes, then the writes of every slot whose item changed,
     * as one batch of slot writes.
     */
    public void commit(Runnable stationWrites) {
        // Station writes run before any slot write. A slot whose proposed item equals its original
        // is not written, even if write was called for it.
        CloudContainer.applySlotWrites(() -> {
            stationWrites.run();
            for (Change change : this.slots.values()) {
                if (!change.original.equals(change.proposed)) {
                    change.write.run();
                }
            }
        });
    }

    public static SlotKey key(SlotGroup group, int slot) {
        if (group instanceof CloudSlotGroupBase cloudGroup) {
            // Views of the same container slot share one key, so a change made through one view is
            // seen through another.
            return new SlotKey(cloudGroup.getContainer(), cloudGroup.getContainerSlot(slot));
        }
        return new SlotKey(group, slot);
    }

    private Change change(SlotGroup group, int slot) {
        return this.slots.computeIfAbsent(key(group, slot), key -> new Change(group, slot));
    }

    public record SlotKey(Object owner, int slot) {
        @Override
        public boolean equals(Object other) {
            // Owners are compared by identity, matching the identity hash below, so equal but
            // distinct owners are separate slots.
            return other instanceof SlotKey key && this.owner == key.owner() && this.slot == key.slot();
        }

        @Override
        public int hashCode() {
            return 31 * System.identityHashCode(this.owner) + this.slot;
        }
    }

    private static class Change {
        private final SlotGroup group;
        private final int slot;
        private final ItemStack original;
        private ItemStack proposed;
        private Runnable write = () -> {
        };

        private Change(SlotGroup group, int slot) {
            this.group = group;
            this.slot = slot;
            // Snapshot taken on first touch. Later reads of this slot return proposed instead.
            this.original = group.getItem(slot);
            this.proposed = original;
        }
    }
}
