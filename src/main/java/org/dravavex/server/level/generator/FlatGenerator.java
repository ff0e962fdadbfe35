/*
 * Fills every column of a chunk with the same four blocks, stacked up from the level's lowest
 * height, and marks the chunk as finished. Block ids resolve through the block registry when the
 * generator is constructed, and the spawn is placed just above the stack.
 */
package org.dravavex.server.level.generator;

import java.util.List;
import java.util.stream.Stream;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.level.LevelHeightAccessor;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.chunk.ChunkGenerationStatus;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * A flat world: bedrock, two layers of dirt and grass at the bottom of the level.
 */
public class FlatGenerator implements Generator {

    /**
     * List position is the height above the minimum: bedrock at +0, dirt at +1 and +2, grass at
     * +3.
     */
    private final List<BlockState> layers = Stream.of("bedrock", "dirt", "dirt", "grass_block")
            .map(id -> BlockRegistry.get().getOrThrow(Identifier.parse(id)).getDefaultState())
            .toList();
    private final int minHeight;

    public FlatGenerator(LevelHeightAccessor height) {
        this.minHeight = height.getMinHeight();
    }

    @Override
    public void generate(CloudChunk chunk) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int layer = 0; layer < this.layers.size(); layer++) {
                    // Only the primary layer is written, and every block above the four layers is
                    // left as it was.
                    chunk.setBlockState(x, this.minHeight + layer, z, BlockLayer.PRIMARY, this.layers.get(layer));
                }
            }
        }
        // Generation is done in one call, so the status jumps straight to FINISHED.
        chunk.setGenerationStatus(ChunkGenerationStatus.FINISHED);
    }

    @Override
    public Vector3i getSpawn() {
        // The first block above the grass: with a minimum of -64 the grass is at -61 and the spawn
        // y is -60.
        return Vector3i.from(0, this.minHeight + this.layers.size(), 0);
    }
}
