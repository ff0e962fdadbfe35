package org.dravavex.server.network.inventory;

import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.dravavex.api.item.ItemStack;

/**
 * Allocates stack network ids and rejects stale ids from earlier stack contents.
 */
public class ItemStackNetworkIds {
    private final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Weak keys drop the ids of stacks no longer referenced. Guava weak keys compare by identity,
     * so an equal copy of a stack gets a new id.
     */
    private final ConcurrentMap<ItemStack, Integer> stackIds = new MapMaker().weakKeys().makeMap();

    /**
     * Returns the current stack network id, allocating one when needed.
     */
    public int get(ItemStack stack) {
        // Empty stacks always map to id 0.
        return stack.isEmpty() ? 0 : this.stackIds.computeIfAbsent(stack, ignored -> this.allocate());
    }

    /**
     * Checks whether an id corresponds to this stack as originally allocated.
     */
    public boolean matches(ItemStack stack, int id) {
        if (stack.isEmpty()) {
            return id == 0;
        }
        Integer assigned = this.stackIds.get(stack);
        return assigned != null && assigned == id;
    }

    /**
     * Allocates a new non-zero stack network id.
     */
    public int allocate() {
        // Starts at 1 and wraps from Integer.MAX_VALUE back to 1. Id 0 stays reserved for empty
        // stacks and ids never go negative.
        return this.nextId.getAndUpdate(id -> id == Integer.MAX_VALUE ? 1 : id + 1);
    }
}
