/*
 * Runs a five-slot hopper on each update. A cooldown kept in CloudHopperData gates every attempt;
 * after it, pushItem moves one item to the block entity the hopper faces, and pullItem takes one
 * item from the storage above or from dropped items lying there. Each move fires an
 * InventoryMoveItemEvent first. The move is completed only if, after the handlers have run,
 * neither side has closed, the source still holds the same stack and the item still fits. The same
 * data record holds the slots passed to ContainerBlockEntity.
 */
package org.dravavex.server.blockentity;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.inventory.InventoryMoveItemEvent;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.inventory.view.BlockHopperView;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.data.CloudHopperData;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.misc.EntityDroppedItem;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * A hopper of five slots. While its block is not powered it moves one item at a time into the
 * storage it faces, then takes one from the storage above, or else picks up items lying on it;
 * after a move it waits eight ticks. The storages' routing decides which of their slots take and
 * give items.
 */
public class HopperBlockEntity extends ContainerBlockEntity implements BlockHopperView {

    private static final int SIZE = 5;
    private static final int TRANSFER_COOLDOWN = 8;

    private final CloudHopperData persistenceState;

    public HopperBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudHopperData());
    }

    private HopperBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudHopperData state) {
        super(type, chunk, position, state, SIZE);
        this.persistenceState = state;
    }

    @Override
    protected CloudHopperData data() {
        return this.persistenceState;
    }

    @Override
    protected ItemContainer items() {
        return this.data().getItems();
    }

    @Override
    public boolean onUpdate() {
        if (this.isClosed() || !this.isValid()) {
            return false;
        }
        super.onUpdate();
        // A move sets the cooldown to 8, and the next eight updates only count it down, so the
        // ninth update after a move can transfer again. Each decrement is marked dirty so the
        // remaining wait is saved.
        int cooldown = this.data().getTransferCooldown();
        if (cooldown > 0) {
            this.data().setTransferCooldown(cooldown - 1);
            this.setDirty();
            return true;
        }
        // A powered hopper is locked.
        if (this.getBlockState().ensureTrait(BlockTraits.IS_TOGGLED)) {
            return true;
        }
        // Both directions are tried in one update, so a hopper can push and pull on the same tick;
        // the pull is skipped if handlers closed the hopper during the push.
        boolean pushed = this.pushItem();
        boolean pulled = !this.isClosed() && this.pullItem();
        // One shared cooldown follows either move, and none is set when nothing moved, so an idle
        // hopper tries again on every update.
        if (pushed || pulled) {
            this.data().setTransferCooldown(TRANSFER_COOLDOWN);
            this.setDirty();
        }
        // Reports false when a handler closed the hopper during the moves, just as the first check
        // does for a closed entity.
        return !this.isClosed();
    }

    /**
     * Moves one item of the first slot that holds any into the storage the hopper faces, through the
     * face it meets.
     */
    private boolean pushItem() {
        Direction facing = this.getBlockState().ensureTrait(BlockTraits.FACING_DIRECTION);
        // Only a neighbour that is both an AutomatedBlockStorage and a SlotGroup takes part: the
        // first gives the routing and insertion slots, the second is the event's destination.
        if (facing == Direction.UP
                || !(this.getLevel().getLoadedBlockEntity(facing.relative(this.getPosition())) instanceof AutomatedBlockStorage target)
                || !(target instanceof SlotGroup destination) || target.isClosed()) {
            return false;
        }
        // The item arrives through the target's face turned toward the hopper, so a hopper facing
        // east feeds the target's west side.
        Direction side = facing.getOpposite();
        ItemContainer slots = target.insertionSlots();
        for (int slot = 0; slot < this.size(); slot++) {
            ItemStack original = this.getItem(slot);
            if (original.isEmpty()) {
                continue;
            }
            // A single item is offered, never the whole stack, and the original stack is kept for
            // comparison after the event.
            ItemStack offered = original.withCount(1);
            for (int targetSlot = 0; targetSlot < slots.size(); targetSlot++) {
                // A target slot that the routing rejects for this side and item, or that has no
                // room, is passed over; once every target slot fails, the next hopper slot is
                // tried.
                if (target.blocksInsertionFrom(targetSlot, side, offered) || !fits(slots, targetSlot, offered)) {
                    continue;
                }
                InventoryMoveItemEvent event = InventoryMoveItemEvent.transfer(this, destination, this, offered);
                this.getServer().getEventManager().fire(event);
                ItemStack item = event.getItem();
                // Handlers may have changed either side; the move then does not happen.
                if (event.cancellation().isCancelled() || this.isClosed() || target.isClosed() || item.isEmpty()
                        || item.getCount() != 1 || !original.equals(this.getItem(slot)) || !fits(slots, targetSlot, item)) {
                    return false;
                }
                // The event's item is what lands: an empty slot takes it as given, otherwise the
                // present stack grows by one, which fits has just confirmed for that item.
                ItemStack present = slots.getItem(targetSlot);
                slots.setItem(targetSlot, present.isEmpty() ? item : present.increaseCount(1));
                this.setItem(slot, original.decreaseCount());
                return true;
            }
        }
        // Also reached by an empty hopper, or when no occupied slot found a target slot that would
        // take its item.
        return false;
    }

    /**
     * Takes one item from the storage above, from the first slot it lets go of; without a storage
     * there, picks up an item lying in the block above.
     */
    private boolean pullItem() {
        Vector3i above = Direction.UP.relative(this.getPosition());
        // If a suitable storage is above, dropped items there are ignored, even when nothing can
        // be pulled from it.
        if (this.getLevel().getLoadedBlockEntity(above) instanceof AutomatedBlockStorage storage && storage instanceof SlotGroup source
                && !storage.isClosed()) {
            for (int slot = 0; slot < source.size(); slot++) {
                ItemStack original = source.getItem(slot);
                // A slot is skipped if it is empty, if the storage's routing keeps its item from
                // leaving downward, or if the hopper has no room for one more of it.
                if (original.isEmpty() || storage.blocksExtractionBelow(slot) || !this.getContainer().canAddItem(original.withCount(1))) {
                    continue;
                }
                InventoryMoveItemEvent event = InventoryMoveItemEvent.transfer(source, this, this, original.withCount(1));
                this.getServer().getEventManager().fire(event);
                ItemStack item = event.getItem();
                // Any change by the handlers ends the pull for this update without trying later
                // slots.
                if (event.cancellation().isCancelled() || this.isClosed() || storage.isClosed() || item.isEmpty()
                        || item.getCount() != 1 || !original.equals(source.getItem(slot)) || storage.blocksExtractionBelow(slot)) {
                    return false;
                }
                // Only an empty leftover array counts as success and reduces the source; otherwise
                // the loop goes on to the next source slot.
                if (this.getContainer().addItem(item).length == 0) {
                    source.setItem(slot, original.decreaseCount());
                    return true;
                }
            }
            return false;
        }
        // The search area is the one-block cube directly above: a hopper at (4, 10, 7) searches
        // from (4, 11, 7) to (5, 12, 8).
        BoundingBox area = new BoundingBox(above.getX(), above.getY(), above.getZ(), above.getX() + 1, above.getY() + 1, above.getZ() + 1);
        // The first dropped item that yields a transfer ends the search, so one pull takes from at
        // most one entity.
        for (Entity entity : this.getLevel().getNearbyEntities(area)) {
            if (entity instanceof EntityDroppedItem dropped && !dropped.isClosed() && this.pickUp(dropped)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offers the whole dropped stack, unlike slot moves, and keeps whatever part of it fits.
     */
    private boolean pickUp(EntityDroppedItem dropped) {
        ItemStack original = dropped.getItem();
        // A free space of 0 means no part of the stack fits, so no event is fired.
        if (original.isEmpty() || this.getContainer().getFreeSpace(original) == 0) {
            return false;
        }
        InventoryMoveItemEvent event = InventoryMoveItemEvent.transferWithWorld(null, this, this, original);
        this.getServer().getEventManager().fire(event);
        ItemStack item = event.getItem();
        // Handlers may shrink the item but may not enlarge it past the dropped count.
        if (event.cancellation().isCancelled() || this.isClosed() || dropped.isClosed() || !original.equals(dropped.getItem())
                || item.isEmpty() || item.getCount() > original.getCount()) {
            return false;
        }
        ItemStack[] leftover = this.getContainer().addItem(item);
        // The accepted amount is what did not come back: offering 10 with 3 left over accepts 7.
        // Only the first leftover entry is read.
        int accepted = item.getCount() - (leftover.length == 0 ? 0 : leftover[0].getCount());
        if (accepted == 0) {
            return false;
        }
        // Accepting the whole original count removes the entity; otherwise the entity keeps the
        // rest, so 10 dropped with 7 accepted leaves 3.
        if (accepted == original.getCount()) {
            CloudEntity.remove(dropped, EntityRemoveCause.PICKUP);
        } else {
            dropped.setItem(original.decreaseCount(accepted));
        }
        return true;
    }

    /**
     * An empty slot always takes the item; otherwise the stacks must be stackable and their sum
     * must stay within the smaller of the item's maximum stack size and the slot's limit. For
     * example, 63 + 1 fits under min(64, 64), but 64 + 1 does not.
     */
    private static boolean fits(ItemContainer slots, int slot, ItemStack item) {
        ItemStack present = slots.getItem(slot);
        if (present.isEmpty()) {
            return true;
        }
        int itemLimit = CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.GET_MAX_STACK_SIZE).execute(item);
        return present.isStackableWith(item) && present.getCount() + item.getCount() <= Math.min(itemLimit, slots.getMaxStackSize(slot));
    }
}
