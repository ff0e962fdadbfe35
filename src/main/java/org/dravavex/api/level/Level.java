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
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.level.gamerule.GameRuleMap;
import org.dravavex.api.level.particle.ParticleEmission;
import org.dravavex.api.level.particle.ParticleEmitter;
import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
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

    // region Breaking blocks, their updates and effects

    /**
     * Breaks the block as the player, if any, does with the tool, if any: its loot is dropped when
     * {@code drop} says so and the level's rules allow, it is taken out of the level and its break
     * effect shows. The block as it was, or null when there was nothing to break.
     */
    @Nullable Block breakBlock(Vector3i position, @Nullable ItemStack tool, @Nullable Player player, boolean drop);

    default @Nullable Block breakBlock(Vector3i position) {
        return breakBlock(position, null, null, true);
    }

    void cancelScheduledUpdate(Vector3i position);

    /**
     * The chunk at the chunk coordinates, or null when it is not loaded.
     */
    @Nullable Chunk getLoadedChunk(int x, int z);

    /**
     * Runs the block changes, telling the neighbours of them only once all are made.
     */
    void batchBlockUpdates(Runnable changes);

    DroppedItem dropItem(Vector3f position, ItemStack item);

    /**
     * Drops the item at the centre of the block.
     */
    DroppedItem dropItem(Vector3i position, ItemStack item);

    void playSound(Vector3f position, SoundType sound);

    void playSound(Vector3i position, SoundType sound);

    void playSound(Vector3i position, SoundType sound, float volume, float pitch);

    void playSound(Vector3f position, SoundPlayback playback);

    void spawnParticle(ParticleEmission emission, Vector3f position);

    void spawnParticleEffect(ParticleEmitter emitter, Vector3f position);

    /**
     * Shows a block of the state breaking at the position.
     */
    void playBlockBreakEffect(Vector3i position, BlockState state);

    // endregion
}
