/*
 * Keeps an item frame's single item, its rotation, drop chance and fixed flag in a
 * CloudItemFrameData record shared with the base class. Rotation is exposed as a step from 0 to 7
 * and stored as a multiple of 45 degrees. A real change to the item or the rotation marks the
 * entity dirty and queues a client update.
 */
package org.dravavex.server.blockentity;

import java.util.Objects;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.data.CloudItemFrameData;

/**
 * The item in an item frame or glow item frame, turned in eighths; its rotation is stored in
 * degrees.
 */
public class ItemFrameBlockEntity extends BaseBlockEntity implements ItemFrame {

    private static final float DEGREES_PER_STEP = 45;

    private final CloudItemFrameData persistenceState;

    public ItemFrameBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudItemFrameData());
    }

    private ItemFrameBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudItemFrameData state) {
        super(type, chunk, position, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudItemFrameData data() {
        return this.persistenceState;
    }

    @Override
    public ItemStack getItem() {
        // An empty frame stores null, which is read back as ItemStack.EMPTY.
        return Objects.requireNonNullElse(this.data().getItem(), ItemStack.EMPTY);
    }

    /**
     * Holds one item of the stack; an empty stack empties the frame and turns it back.
     */
    @Override
    public void setItem(ItemStack item) {
        // Only one item of the given stack is kept, so a stack of 16 is stored with a count of 1.
        // Clearing the frame also resets the rotation within the same save and update.
        ItemStack stored = item.isEmpty() ? null : item.withCount(1);
        if (!Objects.equals(this.data().getItem(), stored)) {
            this.data().setItem(stored);
            if (stored == null) {
                this.data().setItemRotation(0);
            }
            this.setDirty();
            this.queueClientUpdate();
        }
    }

    @Override
    public int getItemRotation() {
        // Degrees are rounded to the nearest step and wrapped into 0..7: 315 gives 7, 360 gives 8
        // & 7 = 0, and 100 rounds 2.22 down to 2.
        return Math.round(this.data().getItemRotation() / DEGREES_PER_STEP) & 0x07;
    }

    @Override
    public void setItemRotation(int rotation) {
        // The low three bits choose the step, so 9 becomes 1 and -1 becomes 7, stored as 45 and
        // 315 degrees.
        float degrees = (rotation & 0x07) * DEGREES_PER_STEP;
        if (this.data().getItemRotation() != degrees) {
            this.data().setItemRotation(degrees);
            this.setDirty();
            this.queueClientUpdate();
        }
    }

    @Override
    public float getItemDropChance() {
        return this.data().getItemDropChance();
    }

    @Override
    public boolean isFixed() {
        return this.data().isFixed();
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }
}
