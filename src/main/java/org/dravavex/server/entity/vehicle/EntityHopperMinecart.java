/*
 * Makes a minecart act as a hopper. On each active tick, when the cart is enabled and its
 * inventory has room, it tries three things in order: pull one item from a storage block or
 * container entity directly above, then pick up dropped items above, then pick up dropped items
 * beside it. Enablement is kept as a nullable flag where only an explicit false disables the cart.
 * Each transfer fires an InventoryMoveItemEvent and then re-checks the cart, the source and the
 * item before moving anything, so a listener that changes the world cannot lose or duplicate
 * items.
 */
package org.dravavex.server.entity.vehicle;

import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.entity.vehicle.ChestBoat;
import org.dravavex.api.entity.vehicle.ContainerMinecart;
import org.dravavex.api.entity.vehicle.HopperMinecart;
import org.dravavex.api.event.EventManager;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.inventory.InventoryMoveItemEvent;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.inventory.view.StorageView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.data.MinecartType;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.server.blockentity.AutomatedBlockStorage;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.data.CloudHopperMinecartData;
import org.dravavex.server.level.CloudLevel;

public class EntityHopperMinecart extends EntityContainerMinecart implements HopperMinecart {

    public EntityHopperMinecart(EntityType<HopperMinecart> type, Location location) {
        super(type, location, 5, ContainerType.MINECART_HOPPER, ContainerType.HOPPER,
                new CloudHopperMinecartData());
    }

    @Override
    protected CloudHopperMinecartData data() {
        return (CloudHopperMinecartData) super.data();
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);
        // A saved tag without the "Enabled" key resets the flag to null, which isEnabled reads as
        // enabled.
        if (!tag.containsKey("Enabled")) {
            data().setEnabled(null);
        }
    }

    @Override
    protected void initEntity() {
        super.initEntity();

        this.setDisplayBlock(BlockTypes.HOPPER.getDefaultState());
        this.setDisplay(true);
    }

    @Override
    public MinecartType getMinecartType() {
        return MinecartType.MINECART_HOPPER;
    }

    @Override
    protected ItemType getDropItemType() {
        return ItemTypes.HOPPER_MINECART;
    }

    @Override
    public boolean isEnabled() {
        // Only an explicit FALSE disables the cart; null and TRUE both count as enabled.
        return !Boolean.FALSE.equals(this.data().getEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.isEnabled() != enabled) {
            // Enabling stores null rather than TRUE, so only the disabled state is kept. The chunk
            // is marked dirty only when the state actually changes.
            this.data().setEnabled(enabled ? null : Boolean.FALSE);
            this.markChunkDirty();
        }
    }

    @Override
    protected void activate(int x, int y, int z, boolean powered) {
        // A powered activation disables the cart, and an unpowered one enables it again.
        this.setEnabled(!powered);
    }

    @Override
    protected boolean tickEntity(int currentTick, int elapsedTicks) {
        boolean active = super.tickEntity(currentTick, elapsedTicks);

        // Collection runs only when the superclass reports the tick as active, and it is skipped
        // entirely while the inventory is full.
        if (active && this.canCollect() && !inventoryContainer().isFull()) {
            this.suckInItems(this.getServer().getEventManager());
        }
        return active;
    }

    private boolean canCollect() {
        return this.isEnabled() && !this.isClosed() && this.isAlive();
    }

    private void suckInItems(EventManager events) {
        CloudLevel level = this.getLevel();
        Vector3f position = this.getPosition();
        // The source block is found by flooring the position raised by 1.5. For example, a cart at
        // y 64.2 gives 65.7, which floors to block 65, the block directly above.
        Vector3i above = Vector3i.from(position.getFloorX(), position.add(0, 1.5f, 0).getFloorY(), position.getFloorZ());
        // Captures the level and the exact position at the start, so any move caused by an event
        // listener makes every later check fail.
        BooleanSupplier cartStillHere = () -> this.getLevel() == level && this.getPosition().equals(position);

        boolean hasSource = false;
        // The block above is used only if it is loaded, is an AutomatedBlockStorage that is also a
        // SlotGroup, and is not closed. Otherwise the cart looks for container entities in the
        // one-block cube above its position.
        if (!(level.getLoadedBlockEntity(above) instanceof AutomatedBlockStorage blockStorage) || !(blockStorage instanceof SlotGroup source) || blockStorage.isClosed()) {
            BoundingBox sourceArea = new BoundingBox(position.add(-0.5f, 1, -0.5f), position.add(0.5f, 2, 0.5f));
            for (Entity entity : level.getCollidingEntities(sourceArea)) {
                // Don't check if the hopper minecart can send items to itself
                if (entity != this && !entity.isClosed() && entity.isAlive()) {
                    StorageView storage = switch (entity) {
                        case ContainerMinecart containerMinecart -> containerMinecart.getInventory();
                        case ChestBoat chestBoat -> chestBoat.getInventory();
                        default -> null;
                    };
                    // Only the first overlapping entity that has storage is tried, because of the
                    // break below. Finding it also sets hasSource, which later skips picking up
                    // dropped items from above, even if no item was pulled.
                    if (storage != null) {
                        hasSource = true;
                        // Entity slots never block extraction. The entity must stay open, alive,
                        // in the same level and overlapping the area for the pull to go ahead.
                        if (pullItem(storage, slot -> false, () -> cartStillHere.getAsBoolean() && !entity.isClosed() &&
                                entity.isAlive() && entity.getLevel() == level && entity.getBoundingBox().intersects(sourceArea), events)) {
                            return;
                        }
                        break;
                    }
                }
            }
        } else {
            hasSource = true;
            // The block decides per slot whether extraction below is blocked. It must still be the
            // loaded block entity at that position when checked.
            if (pullItem(source, blockStorage::blocksExtractionBelow, () -> cartStillHere.getAsBoolean() && !blockStorage.isClosed() &&
                    level.getLoadedBlockEntity(above) == blockStorage, events)) {
                return;
            }
        }

        // Re-check that all conditions are still satisfied before even trying to pick up an item
        if (!this.canCollect() || !cartStillHere.getAsBoolean()) return;

        // This area runs from 0.6875 to 2 blocks above the cart's position, one block wide.
        BoundingBox aboveArea = new BoundingBox(position.add(-0.5f, 0.6875f, -0.5f), position.add(0.5f, 2, 0.5f));
        // When a source was found, dropped items above are not searched, and searched stays empty.
        Set<Entity> searched = hasSource ? Set.of() : level.getCollidingEntities(aboveArea);
        for (Entity entity : searched) {
            if (!cartStillHere.getAsBoolean()) return;
            if (entity instanceof DroppedItem along && pickUpItem(along, aboveArea, events)) {
                return;
            }
        }

        // Re-check that all conditions are still satisfied before even trying to pick up an item
        if (!this.canCollect() || !cartStillHere.getAsBoolean()) return;

        // The cart's own box is widened by 0.25 on each horizontal side. Entities already tried in
        // the area above are skipped so the same item is not tried twice.
        BoundingBox sideArea = this.getBoundingBox().inflate(0.25f, 0, 0.25f);
        for (Entity entity : level.getCollidingEntities(sideArea)) {
            if (!cartStillHere.getAsBoolean()) return;
            if (!searched.contains(entity) && entity instanceof DroppedItem along && pickUpItem(along, sideArea, events)) {
                return;
            }
        }
    }

    /**
     * Scans source slots in order and moves at most one item. It returns true once an item is
     * moved, and returns false as soon as the cart or the source becomes unavailable or an event
     * makes the move unsafe.
     */
    private boolean pullItem(SlotGroup source, IntPredicate blocksExtraction, BooleanSupplier sourceAvailable, EventManager events) {
        StorageView target = getInventory();
        for (int slot = 0; slot < source.size(); slot++) {
            // Ensure the source is still available and the cart is still intending to collect items
            if (!canCollect() || !sourceAvailable.getAsBoolean()) return false;

            ItemStack original = source.getItem(slot), offered;
            // Only a single-item copy is offered, and the cart must be able to hold that one item.
            if (!original.isEmpty() && !blocksExtraction.test(slot) && inventoryContainer().canAddItem(offered = original.withCount(1))) {
                InventoryMoveItemEvent event = InventoryMoveItemEvent.transfer(source, target, target, offered);
                events.fire(event);
                ItemStack item = event.getItem();

                // Prevent any last minute changes that would result in items being deleted or duped
                if (event.cancellation().isCancelled() || !canCollect() || !sourceAvailable.getAsBoolean() ||
                        blocksExtraction.test(slot) || !original.equals(source.getItem(slot))) {
                    return false;
                }

                // A listener may replace the item. The move is accepted only if the result is one
                // item and the inventory takes it whole; otherwise the next slot is tried. The
                // source loses the item only after it has been added.
                if (!item.isEmpty() && item.getCount() == 1 && inventoryContainer().addItem(item).length == 0) {
                    source.setItem(slot, original.decreaseCount());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike pullItem, this can take part of a stack, and it returns true if at least one item was
     * taken.
     */
    private boolean pickUpItem(DroppedItem entity, BoundingBox area, EventManager events) {
        CloudLevel level = this.getLevel();
        Vector3f position = this.getPosition();
        if (this.canCollect() && isInPickupArea(entity, level, area)) {
            ItemStack original = entity.getItem();
            if (!original.isEmpty() && inventoryContainer().getFreeSpace(original) != 0) {
                StorageView target = getInventory();
                // No source inventory is given, because the item comes from the world rather than
                // a container.
                InventoryMoveItemEvent event = InventoryMoveItemEvent.transferWithWorld(null, target, target, original);
                events.fire(event);
                ItemStack item = event.getItem();

                // Prevent any last minute changes that would result in items being deleted or duped
                if (event.cancellation().isCancelled() || !canCollect() || getLevel() != level || !getPosition().equals(position) ||
                        !isInPickupArea(entity, level, area) || !original.equals(entity.getItem()) || item.isEmpty() || item.getCount() > original.getCount()) {
                    return false;
                }

                ItemStack[] leftover = inventoryContainer().addItem(item);
                // The amount taken is worked out from the leftover stack. For example, offering 10
                // with 3 left over means 7 were accepted.
                int accepted = item.getCount() - (leftover.length == 0 ? 0 : leftover[0].getCount());
                if (accepted == 0) {
                    return false;
                }

                // The dropped entity is removed only when its whole stack was taken. Otherwise its
                // stack is reduced, so 10 minus 7 leaves 3 on the ground.
                if (accepted == original.getCount()) {
                    CloudEntity.remove(entity, EntityRemoveCause.PICKUP);
                } else {
                    entity.setItem(original.decreaseCount(accepted));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The item must still be open, alive, in the given level and overlapping the area.
     */
    private static boolean isInPickupArea(DroppedItem entity, CloudLevel level, BoundingBox area) {
        return !entity.isClosed() && entity.isAlive() && entity.getLevel() == level && entity.getBoundingBox().intersects(area);
    }
}
