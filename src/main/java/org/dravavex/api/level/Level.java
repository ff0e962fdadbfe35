package org.dravavex.api.level;

import java.util.Collection;
import java.util.function.Predicate;
import java.util.random.RandomGenerator;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.Server;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.level.gamerule.GameRuleMap;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;

public interface Level extends LevelHeightAccessor, ChunkManager {

    Server getServer();

    String getId();

    /**
     * 0 for the Overworld, 1 for the Nether, 2 for the End.
     */
    int getDimension();

    Block getBlock(Vector3i position);

    BlockState getBlockState(Vector3i position);

    /**
     * The block entity at the position, or null when there is none.
     */
    @Nullable BlockEntity getBlockEntity(Vector3i position);

    default boolean setBlockState(Vector3i position, BlockState state) {
        return setBlockState(position, state, false, true);
    }

    default boolean setBlockState(Vector3i position, BlockState state, boolean direct) {
        return setBlockState(position, state, direct, true);
    }

    default boolean setBlockState(Vector3i position, BlockState state, boolean direct, boolean update) {
        return setBlockState(position, BlockLayer.PRIMARY, state, direct, update);
    }

    /**
     * Sets a layer of a block; {@code direct} sends the change to players at once, {@code update}
     * tells the neighbours. Fails outside the height range.
     */
    boolean setBlockState(Vector3i position, BlockLayer layer, BlockState state, boolean direct, boolean update);

    /**
     * Tells the six neighbours that the block at the position changed.
     */
    void updateAround(Vector3i position);

    /**
     * Runs the block's tick handler after the delay, in ticks.
     */
    void scheduleUpdate(Vector3i position, int delay);

    boolean isUpdateScheduled(Vector3i position);

    int getBlockLightAt(int x, int y, int z);

    GameRuleMap getGameRules();

    /**
     * The entities whose boxes meet the box and that the filter accepts.
     */
    Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<Entity> filter);

    /**
     * Whether an entity others collide with stands where the shape would be placed at the position.
     */
    boolean hasPlacementObstruction(VoxelShape shape, Vector3i position);

    RandomGenerator getRandom();

    WorldClock getDefaultClock();
}
