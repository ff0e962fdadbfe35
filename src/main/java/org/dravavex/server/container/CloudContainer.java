package org.dravavex.server.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * A container of item stacks. Each change of a slot runs {@link #onSlotChange(int, ItemStack)}, which
 * tells the listeners; slot writes made within {@link #applySlotWrites(Runnable)} are one batch, and
 * what {@link #afterSlotWrites(Runnable)} hands over runs once the batch is done.
 */
public class CloudContainer implements Container {

    private static final ThreadLocal<List<Runnable>> PENDING = new ThreadLocal<>();

    private final ItemStack[] slots;
    private final Set<ContainerListener> listeners = new LinkedHashSet<>();

    public CloudContainer(int size) {
        this.slots = new ItemStack[size];
        Arrays.fill(this.slots, ItemStack.EMPTY);
    }

    /**
     * Runs the writes as one batch: what is handed to {@link #afterSlotWrites(Runnable)} meanwhile
     * runs once, after all of them.
     */
    public static void applySlotWrites(Runnable writes) {
        if (PENDING.get() != null) {
            writes.run();
            return;
        }
        List<Runnable> pending = new ArrayList<>();
        PENDING.set(pending);
        try {
            writes.run();
        } finally {
            PENDING.remove();
        }
        pending.stream().distinct().forEach(Runnable::run);
    }

    /**
     * Runs the action after the batch of slot writes in progress, or at once when there is none.
     */
    public static void afterSlotWrites(Runnable action) {
        List<Runnable> pending = PENDING.get();
        if (pending == null) {
            action.run();
        } else {
            pending.add(action);
        }
    }

    @Override
    public int size() {
        return this.slots.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.slots[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        ItemStack previous = this.slots[slot];
        ItemStack stored = item.isEmpty() ? ItemStack.EMPTY : item;
        if (previous.equals(stored)) {
            this.slots[slot] = stored;
            return;
        }
        this.slots[slot] = stored;
        this.onSlotChange(slot, previous);
    }

    @Override
    public ItemStack[] getContents() {
        return this.slots.clone();
    }

    /**
     * Replaces every slot's item; missing items leave their slots empty.
     */
    public void setContents(ItemStack[] items) {
        for (int slot = 0; slot < this.slots.length; slot++) {
            this.slots[slot] = slot < items.length && !items[slot].isEmpty() ? items[slot] : ItemStack.EMPTY;
        }
        this.onContentsChange();
    }

    @Override
    public void clear() {
        Arrays.fill(this.slots, ItemStack.EMPTY);
        this.onContentsChange();
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(this.getContents()).allMatch(ItemStack::isEmpty);
    }

    /**
     * Whether every slot holds a full stack.
     */
    public boolean isFull() {
        for (ItemStack item : this.getContents()) {
            if (item.isEmpty() || item.getCount() < maxStackSize(item)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }

    @Override
    public int getMaxStackSize(int slot) {
        return getMaxStackSize();
    }

    private int maxStackSize(ItemStack item) {
        return Math.min(getMaxStackSize(), CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.GET_MAX_STACK_SIZE).execute(item));
    }

    /**
     * How many items like the one the container still has room for.
     */
    public int getFreeSpace(ItemStack item) {
        int max = maxStackSize(item);
        int space = 0;
        for (ItemStack slot : this.getContents()) {
            if (slot.isEmpty()) {
                space += max;
            } else if (slot.isStackableWith(item)) {
                space += Math.max(0, max - slot.getCount());
            }
        }
        return space;
    }

    public boolean canAddItem(ItemStack item) {
        return getFreeSpace(item) >= item.getCount();
    }

    /**
     * Adds the items, first onto stacks of their kind, then into empty slots; what does not fit is
     * given back.
     */
    public ItemStack[] addItem(ItemStack... items) {
        List<ItemStack> leftovers = new ArrayList<>();
        for (ItemStack item : items) {
            int remaining = item.getCount();
            int max = item.isEmpty() ? 0 : maxStackSize(item);
            for (int slot = 0; slot < this.size() && remaining > 0 && !item.isEmpty(); slot++) {
                ItemStack current = this.getItem(slot);
                if (current.isStackableWith(item) && current.getCount() < max) {
                    int moved = Math.min(remaining, max - current.getCount());
                    setItem(slot, current.withCount(current.getCount() + moved));
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < this.size() && remaining > 0 && !item.isEmpty(); slot++) {
                if (this.getItem(slot).isEmpty()) {
                    int moved = Math.min(remaining, max);
                    setItem(slot, item.withCount(moved));
                    remaining -= moved;
                }
            }
            if (remaining > 0 && !item.isEmpty()) {
                leftovers.add(item.withCount(remaining));
            }
        }
        return leftovers.toArray(ItemStack[]::new);
    }

    /**
     * Whether the container holds at least as many items like the one.
     */
    public boolean contains(ItemStack item) {
        int count = 0;
        for (ItemStack slot : this.getContents()) {
            if (slot.isSimilar(item)) {
                count += slot.getCount();
            }
        }
        return count >= item.getCount();
    }

    /**
     * The items as a stored list, each with its slot; empty slots are left out.
     */
    public List<NbtMap> toNbt() {
        List<NbtMap> items = new ArrayList<>();
        for (int slot = 0; slot < this.size(); slot++) {
            if (!this.getItem(slot).isEmpty()) {
                items.add(ItemStackNbtCodec.serializeItem(this.getItem(slot), slot));
            }
        }
        return items;
    }

    /**
     * The container is no longer used; its listeners are let go.
     */
    public void close() {
        this.listeners.clear();
    }

    @Override
    public Set<ContainerListener> getListeners() {
        return Collections.unmodifiableSet(this.listeners);
    }

    @Override
    public void addContainerListener(ContainerListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeContainerListener(ContainerListener listener) {
        this.listeners.remove(listener);
    }

    protected void onSlotChange(int slot, ItemStack previousItem) {
        for (ContainerListener listener : List.copyOf(this.listeners)) {
            listener.onInventorySlotChange(this, slot);
        }
    }

    protected void onContentsChange() {
        for (ContainerListener listener : List.copyOf(this.listeners)) {
            listener.onInventoryContentsChange(this);
        }
    }
}
