/*
 * Reads blocks and one channel's light, and writes that light, in absolute block coordinates over
 * chunks supplied by a key lookup function. Each access goes through sectionFor, which maps a
 * position to a chunk key and a 16-high section index. It then consults a one-entry section cache,
 * a one-entry chunk cache and a per-key map of section arrays. Positions outside the height range,
 * in missing chunks or in sections without storage read as air and light 0. The per-key section
 * arrays are never dropped, so each chunk's array is fetched at most once per instance.
 */
package org.dravavex.server.level.light;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.function.LongFunction;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.server.level.chunk.BlockLayerStorage;
import org.dravavex.server.level.chunk.ChunkLightView;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.utils.NibbleArray;

/**
 * {@link LightAccess} over chunks looked up by key.
 */
public class ChunkLightAccess implements LightAccess {

    private final LightChannel channel;
    private final int minHeight;
    private final int maxHeight;
    private final LightStateCache states;
    private final LongFunction<? extends ChunkLightView> chunks;

    /**
     * Caches the last chunk lookup, including a null result, so repeated queries in one chunk call
     * the lookup function only once. The flag records whether any lookup has happened yet.
     */
    private boolean hasCached;
    private long cachedKey;
    private @Nullable ChunkLightView cachedChunk;

    /**
     * One-entry cache of the last section resolved, keyed by chunk key and section index. It can
     * hold null for a section that has no storage.
     */
    private boolean hasSectionCached;
    private long sectionCachedKey;
    private int sectionCachedIndex;
    private @Nullable CloudChunkSection sectionCached;

    /**
     * Section arrays per chunk key, fetched once from the chunk. setLight writes newly created
     * sections into them so that later reads find those sections.
     */
    private final Long2ObjectMap<CloudChunkSection[]> sectionsByKey = new Long2ObjectOpenHashMap<>();

    public ChunkLightAccess(LightChannel channel, int minHeight, int maxHeight, LightStateCache states, LongFunction<? extends ChunkLightView> chunks) {
        this.channel = channel;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.states = states;
        this.chunks = chunks;
    }

    @Override
    public int minHeight() {
        return this.minHeight;
    }

    @Override
    public int maxHeight() {
        return this.maxHeight;
    }

    @Override
    public LightStateCache states() {
        return this.states;
    }

    @Override
    public boolean isLoaded(int x, int z) {
        return this.chunkFor(x >> 4, z >> 4) != null;
    }

    @Override
    public BlockState primary(int x, int y, int z) {
        CloudChunkSection section = this.sectionFor(x, y, z);
        if (section == null) {
            return BlockStates.AIR;
        }
        // The subtraction binds tighter than the mask. With minHeight -64, y -50 is local y 14 in
        // section 0, and y 0 is local y 0 in section 4.
        return section.getBlockStorageArray()[BlockLayerStorage.index(BlockLayer.PRIMARY)].getBlock(CloudChunkSection.blockIndex(x & 0xF, y - this.minHeight & 0xF, z & 0xF));
    }

    @Override
    public BlockState secondary(int x, int y, int z) {
        CloudChunkSection section = this.sectionFor(x, y, z);
        if (section == null) {
            return BlockStates.AIR;
        }
        return section.getBlockStorageArray()[BlockLayerStorage.index(BlockLayer.SECONDARY)].getBlock(CloudChunkSection.blockIndex(x & 0xF, y - this.minHeight & 0xF, z & 0xF));
    }

    @Override
    public int light(int x, int y, int z) {
        CloudChunkSection section = this.sectionFor(x, y, z);
        if (section == null) {
            return 0;
        }

        // Any channel other than BLOCK reads and writes the sky nibbles.
        NibbleArray nibbles = this.channel == LightChannel.BLOCK ? section.getBlockLightArray() : section.getSkyLightArray();
        return nibbles.get(CloudChunkSection.blockIndex(x & 0xF, y - this.minHeight & 0xF, z & 0xF));
    }

    @Override
    public void setLight(int x, int y, int z, int light) {
        if (y < this.minHeight || y >= this.maxHeight) {
            return;
        }

        long key = CloudChunk.key(x >> 4, z >> 4);
        int index = y - this.minHeight >> 4;

        CloudChunkSection section = this.sectionFor(x, y, z);
        if (section == null) {
            ChunkLightView chunk = this.chunkForKey(key);
            if (chunk == null) {
                return;
            }
            // An absent section already reads as 0, so writing 0 needs no storage; only nonzero
            // light creates a section.
            if (light == 0) {
                return;
            }

            // Nonzero light in a section that has no lighting storage yet, so create the section
            section = chunk.getOrCreateLightSection(index);
            // Writing the new section into the cached array and into the one-entry cache is
            // required. Both may still hold null for this position, and the next read would then
            // return 0.
            this.sectionsFor(key, chunk)[index] = section;
            this.sectionCachedKey = key;
            this.sectionCachedIndex = index;
            this.sectionCached = section;
            this.hasSectionCached = true;
        }

        NibbleArray nibbles = this.channel == LightChannel.BLOCK ? section.getBlockLightArray() : section.getSkyLightArray();
        nibbles.set(CloudChunkSection.blockIndex(x & 0xF, y - this.minHeight & 0xF, z & 0xF), (byte) light);
    }

    private @Nullable CloudChunkSection sectionFor(int x, int y, int z) {
        if (y < this.minHeight || y >= this.maxHeight) {
            return null;
        }

        long key = CloudChunk.key(x >> 4, z >> 4);
        int index = y - this.minHeight >> 4;
        if (this.hasSectionCached && key == this.sectionCachedKey && index == this.sectionCachedIndex) {
            return this.sectionCached;
        }

        ChunkLightView chunk = this.chunkForKey(key);
        if (chunk == null) {
            return null;
        }

        CloudChunkSection section = this.sectionsFor(key, chunk)[index];
        this.sectionCachedKey = key;
        this.sectionCachedIndex = index;
        this.sectionCached = section;
        this.hasSectionCached = true;
        return section;
    }

    private CloudChunkSection[] sectionsFor(long key, ChunkLightView chunk) {
        CloudChunkSection[] sections = this.sectionsByKey.get(key);
        if (sections == null) {
            sections = chunk.getLightSections();
            this.sectionsByKey.put(key, sections);
        }
        return sections;
    }

    private @Nullable ChunkLightView chunkFor(int chunkX, int chunkZ) {
        return this.chunkForKey(CloudChunk.key(chunkX, chunkZ));
    }

    private @Nullable ChunkLightView chunkForKey(long key) {
        if (!this.hasCached || key != this.cachedKey) {
            this.cachedKey = key;
            this.hasCached = true;
            this.cachedChunk = this.chunks.apply(key);
        }
        return this.cachedChunk;
    }
}
