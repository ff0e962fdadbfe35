package org.dravavex.api.event.inventory;

import lombok.Getter;
import lombok.Setter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.item.ItemStack;

/**
 * An item is about to move into a slot group without a player, as a hopper moves it; listeners
 * may change the item.
 */
@Getter
public class InventoryMoveItemEvent extends CancellableEvent {

    /**
     * Where the item comes from; null when it is picked up from the level.
     */
    private final @Nullable SlotGroup source;
    private final SlotGroup destination;
    /**
     * The slot group whose owner moves the item.
     */
    private final SlotGroup initiator;
    @Setter
    private ItemStack item;
    /**
     * Whether the item lay in the level as an entity.
     */
    private final boolean fromWorld;

    private InventoryMoveItemEvent(@Nullable SlotGroup source, SlotGroup destination, SlotGroup initiator, ItemStack item,
                                   boolean fromWorld) {
        this.source = source;
        this.destination = destination;
        this.initiator = initiator;
        this.item = item;
        this.fromWorld = fromWorld;
    }

    /**
     * An item moved from one slot group to another.
     */
    public static InventoryMoveItemEvent transfer(SlotGroup source, SlotGroup destination, SlotGroup initiator, ItemStack item) {
        return new InventoryMoveItemEvent(source, destination, initiator, item, false);
    }

    /**
     * An item taken from the level into a slot group.
     */
    public static InventoryMoveItemEvent transferWithWorld(@Nullable SlotGroup source, SlotGroup destination, SlotGroup initiator,
                                                           ItemStack item) {
        return new InventoryMoveItemEvent(source, destination, initiator, item, true);
    }
}
