package org.dravavex.api.blockentity;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.persistence.PersistentDataContainer;
import org.dravavex.math.vector.Vector3i;

/**
 * The data a block keeps beyond its state.
 */
public interface BlockEntity {

    BlockEntityType<?> getType();

    Vector3i getPosition();

    Block getBlock();

    BlockState getBlockState();

    /**
     * Whether the block at the position is still of a type this block entity belongs to.
     */
    boolean isValid();

    boolean isClosed();

    boolean isMovable();

    void setMovable(boolean movable);

    @Nullable String getCustomName();

    void setCustomName(@Nullable String customName);

    boolean hasCustomName();

    PersistentDataContainer getPersistentDataContainer();

    /**
     * Runs once a tick while scheduled; false stops the ticks until {@link #scheduleUpdate()}.
     */
    boolean onUpdate();

    void scheduleUpdate();

    /**
     * Takes the block entity out of its chunk and level.
     */
    void close();

    /**
     * The block was broken: drops what the block entity holds.
     */
    void onBreak();

    /**
     * Marks the chunk as changed, so it is stored again.
     */
    void setDirty();

    /**
     * Whether players are sent this block entity's data.
     */
    boolean isSpawnable();
}
