package org.dravavex.server.level.chunk;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;
import lombok.Setter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.light.LightPositions;
import org.dravavex.server.player.CloudPlayer;

/**
 * A column of 16 by 16 blocks through the height of its level, in sections of 16 blocks high. Block
 * writes and light updates take its lock.
 */
public final class CloudChunk implements Chunk, Comparable<CloudChunk> {

    @Getter
    private final int x;
    @Getter
    private final int z;
    @Getter
    private final int minHeight;
    private final CloudChunkSection[] sections;
    private final ReentrantLock lock = new ReentrantLock();
    @Getter
    @Setter
    private ChunkGenerationStatus generationStatus;
    /**
     * Whether the chunk changed since it was last stored.
     */
    @Getter
    @Setter
    private volatile boolean dirty;

    /**
     * The entities and players standing in the chunk.
     */
    @Getter
    private final Set<CloudEntity> entities = ConcurrentHashMap.newKeySet();
    @Getter
    private final Set<CloudPlayer> players = ConcurrentHashMap.newKeySet();
    private final Map<Vector3i, BaseBlockEntity> blockEntities = new ConcurrentHashMap<>();
    /**
     * The level holding the chunk, set when the level takes it.
     */
    @Getter
    @Setter
    private CloudLevel level;

    CloudChunk(int x, int z, int minHeight, CloudChunkSection[] sections, ChunkGenerationStatus generationStatus) {
        this.x = x;
        this.z = z;
        this.minHeight = minHeight;
        this.sections = sections;
        this.generationStatus = generationStatus;
    }

    public static long key(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    public static int fromKeyX(long key) {
        return (int) (key >> 32);
    }

    public static int fromKeyZ(long key) {
        return (int) key;
    }

    /**
     * The light position of a block given by its chunk's key and its key in the chunk: y counted
     * from the level's lowest height, then z and x 0 to 15, four bits each.
     */
    public static long lightPosition(long chunkKey, int blockKey, int minHeight) {
        return LightPositions.pack(fromKeyX(chunkKey) << 4 | blockKey & 0xF, (blockKey >> 8) + minHeight,
                fromKeyZ(chunkKey) << 4 | blockKey >> 4 & 0xF);
    }

    public long getKey() {
        return key(this.x, this.z);
    }

    /**
     * Marks the chunk as changed since it was stored.
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * The players who are sent what happens in the chunk: those standing in it.
     */
    public Set<CloudPlayer> getViewers() {
        return this.players;
    }

    public Collection<BaseBlockEntity> getBlockEntities() {
        return Collections.unmodifiableCollection(this.blockEntities.values());
    }

    /**
     * Takes the block entity in at its position; one already there is closed.
     */
    public void registerBlockEntity(BaseBlockEntity blockEntity) {
        BaseBlockEntity previous = this.blockEntities.put(blockEntity.getPosition(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.close();
        }
    }

    public void unregisterBlockEntity(BaseBlockEntity blockEntity) {
        this.blockEntities.remove(blockEntity.getPosition(), blockEntity);
    }

    public CloudChunkSection[] getSections() {
        return this.sections;
    }

    /**
     * The state of a block; x and z 0 to 15, y the block's height.
     */
    @Override
    public BlockState getBlockState(int x, int y, int z) {
        return getBlockState(x, y, z, BlockLayer.PRIMARY);
    }

    public BlockState getBlockState(int x, int y, int z, BlockLayer layer) {
        CloudChunkSection section = this.sections[y - this.minHeight >> 4];
        return section == null ? BlockStates.AIR : section.getBlockState(x, y - this.minHeight & 0xF, z, layer);
    }

    /**
     * Sets the state of a block and gives the state it replaced.
     */
    public BlockState setBlockState(int x, int y, int z, BlockLayer layer, BlockState state) {
        this.lock.lock();
        try {
            int index = y - this.minHeight >> 4;
            CloudChunkSection section = this.sections[index];
            if (section == null) {
                section = this.sections[index] = new CloudChunkSection();
            }
            BlockState previous = section.getBlockState(x, y - this.minHeight & 0xF, z, layer);
            section.setBlockState(x, y - this.minHeight & 0xF, z, layer, state);
            this.dirty |= previous != state;
            return previous;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Locks the chunk for the light engine without waiting, or gives null while it is held.
     */
    public @Nullable LockedChunk tryLockForWrite() {
        if (!this.lock.tryLock()) {
            return null;
        }
        return new Locked();
    }

    /**
     * Locks the chunk for reading its blocks, waiting while another thread holds it.
     */
    public LockedChunk lockForRead() {
        this.lock.lock();
        return new Locked();
    }

    /**
     * The height of the highest block of the column that is not air, or one below the chunk's lowest
     * height when there is none; x and z 0 to 15.
     */
    public int getHighestBlock(int x, int z) {
        for (int index = this.sections.length - 1; index >= 0; index--) {
            CloudChunkSection section = this.sections[index];
            if (section == null) {
                continue;
            }
            for (int y = 15; y >= 0; y--) {
                if (section.getBlockState(x, y, z, BlockLayer.PRIMARY) != BlockStates.AIR) {
                    return this.minHeight + (index << 4) + y;
                }
            }
        }
        return this.minHeight - 1;
    }

    private final class Locked implements LockedChunk {

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public int getHighestBlock(int x, int z) {
            return CloudChunk.this.getHighestBlock(x, z);
        }

        @Override
        public BlockState getBlockState(int x, int y, int z, BlockLayer layer) {
            return CloudChunk.this.getBlockState(x, y, z, layer);
        }

        @Override
        public CloudChunkSection[] getLightSections() {
            return sections;
        }

        @Override
        public CloudChunkSection getOrCreateLightSection(int index) {
            CloudChunkSection section = sections[index];
            return section == null ? sections[index] = new CloudChunkSection() : section;
        }

        @Override
        public void close() {
            lock.unlock();
        }
    }

    @Override
    public int compareTo(CloudChunk other) {
        int byX = Integer.compare(this.x, other.x);
        return byX != 0 ? byX : Integer.compare(this.z, other.z);
    }

    @Override
    public String toString() {
        return "CloudChunk(" + this.x + ", " + this.z + ")";
    }
}
