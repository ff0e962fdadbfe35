/*
 * Keeps a shulker box's 27 slots in a CloudContainerData record shared with ContainerBlockEntity.
 * It refuses automated insertion of items that ShulkerBoxItems does not accept, and it builds the
 * item form of the box. asItem puts the non-empty slots, keyed by slot index, and the custom name
 * into data components of an item made from the block state.
 */
package org.dravavex.server.blockentity;

import java.util.HashMap;
import java.util.Map;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.data.ShulkerBoxContents;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.data.CloudContainerData;
import org.dravavex.server.item.ShulkerBoxItems;

/**
 * The 27 slots of a shulker box, which holds no shulker box, and the box as an item with its
 * contents and name.
 */
public class ShulkerBoxBlockEntity extends ContainerBlockEntity {

    private static final int SIZE = 27;

    private final CloudContainerData persistenceState;

    public ShulkerBoxBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudContainerData());
    }

    private ShulkerBoxBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudContainerData state) {
        super(type, chunk, position, state, SIZE);
        this.persistenceState = state;
    }

    @Override
    protected CloudContainerData data() {
        return this.persistenceState;
    }

    @Override
    protected ItemContainer items() {
        return this.data().getItems();
    }

    @Override
    public boolean blocksInsertionFrom(int slot, Direction direction, ItemStack incoming) {
        // The slot and the side are ignored; the answer depends only on the incoming item,
        // whatever the face or slot.
        return !ShulkerBoxItems.accepts(incoming);
    }

    /**
     * The box of the block's colour, carrying its items and name.
     */
    public ItemStack asItem() {
        // Only occupied slots are recorded, each under its own index, so a box with items in slots
        // 0 and 26 gives a map of two entries.
        Map<Integer, ItemStack> contents = new HashMap<>();
        for (int slot = 0; slot < this.size(); slot++) {
            if (!this.getItem(slot).isEmpty()) {
                contents.put(slot, this.getItem(slot));
            }
        }
        // The item is made from the current block state, so its type follows the placed block.
        ItemStackBuilder builder = ItemStack.from(this.getBlockState()).toBuilder();
        // An empty box gets no contents component at all, rather than an empty one.
        if (!contents.isEmpty()) {
            builder.setData(ItemDataComponents.SHULKER_BOX_CONTENTS, new ShulkerBoxContents(contents));
        }
        if (this.hasCustomName()) {
            builder.setData(ItemDataComponents.CUSTOM_NAME, this.getCustomName());
        }
        return builder.build();
    }
}
