/*
 * Implements the level view that the light scheduler reads. It holds fixed level parameters and
 * resolves chunks through a function from a packed chunk key.
 */
package org.dravavex.server.level.light;

import java.util.Objects;
import java.util.function.LongFunction;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * The {@link LightLevelView} view of the world.
 */
public class CloudLevelLightView implements LightLevelView {

    private final BlockRegistry registry;
    private final int minHeight;
    private final int maxHeight;
    private final boolean skyLight;
    private final LongFunction<CloudChunk> chunks;

    public CloudLevelLightView(BlockRegistry registry, int minHeight, int maxHeight, boolean skyLight, LongFunction<CloudChunk> chunks) {
        // Rejects an empty or inverted height range at construction. The bounds are an inclusive
        // minimum and an exclusive maximum, so equal values would leave no block layer.
        if (minHeight >= maxHeight) {
            throw new IllegalArgumentException("minHeight must be below maxHeight");
        }
        this.registry = Objects.requireNonNull(registry, "registry");
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.skyLight = skyLight;
        this.chunks = Objects.requireNonNull(chunks, "chunks");
    }

    @Override
    public BlockRegistry registry() {
        return this.registry;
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
    public boolean hasSkyLight() {
        return this.skyLight;
    }

    @Override
    public @Nullable CloudChunk getChunkForLighting(int chunkX, int chunkZ) {
        // Each call goes straight to the lookup function without caching, and a null result from
        // it is passed through as an unloaded chunk.
        return this.chunks.apply(CloudChunk.key(chunkX, chunkZ));
    }
}
