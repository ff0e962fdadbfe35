package org.dravavex.api.block;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;

/**
 * A position in a level with the states it holds.
 */
public interface Block {

    BlockState getState();

    BlockState getSecondaryState();

    default BlockState getState(BlockLayer layer) {
        return layer == BlockLayer.PRIMARY ? getState() : getSecondaryState();
    }

    /**
     * The liquid at the position: the primary state's, else the secondary layer's.
     */
    default LiquidState getLiquid() {
        LiquidState liquid = getState().getLiquidState();
        return liquid.isEmpty() ? getSecondaryState().getLiquidState() : liquid;
    }

    Level getLevel();

    Vector3i getPosition();

    /**
     * The block next to this one on the face, as it is now.
     */
    default Block getSide(Direction face) {
        return getLevel().getBlock(face.relative(getPosition()));
    }

    /**
     * This position's block as it is now.
     */
    default Block refresh() {
        return getLevel().getBlock(getPosition());
    }

    /**
     * Sets the block's state, telling the neighbours.
     */
    default boolean set(BlockState state) {
        return set(state, false, true);
    }

    /**
     * Sets the block's state, as {@link Level#setBlockState(Vector3i, BlockState, boolean, boolean)}.
     */
    default boolean set(BlockState state, boolean direct, boolean update) {
        return getLevel().setBlockState(getPosition(), state, direct, update);
    }

    /**
     * The component of the block's type under the key; the registry has one for every type.
     */
    <T> T requireComponent(BlockComponent<T> key);

    // region Neighbours, shapes and components of the block

    default int getX() {
        return getPosition().getX();
    }

    default int getY() {
        return getPosition().getY();
    }

    default int getZ() {
        return getPosition().getZ();
    }

    default Block getRelative(int x, int y, int z) {
        return getLevel().getBlock(getPosition().add(x, y, z));
    }

    default BlockState getRelativeState(int x, int y, int z) {
        return getLevel().getBlockState(getPosition().add(x, y, z));
    }

    /**
     * Sets the block's state, telling the neighbours; {@code direct} sends the change to players at
     * once.
     */
    default boolean set(BlockState state, boolean direct) {
        return set(state, direct, true);
    }

    /**
     * The component of the block's type under the key, or the registry's default, or null.
     */
    <T> @Nullable T getComponent(BlockComponent<T> key);

    /**
     * The shape entities collide with at the position.
     */
    VoxelShape getCollisionShape(CollisionContext context);

    default VoxelShape getOutlineShape() {
        return getState().getOutlineShape();
    }

    /**
     * Whether the block's face on the side given can hold a block against it, as the support type
     * asks: the whole face, or its centre.
     */
    boolean isFaceSturdy(Direction face, SupportType support);

    // endregion
}
