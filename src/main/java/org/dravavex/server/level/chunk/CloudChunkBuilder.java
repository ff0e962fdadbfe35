/*
 * Collects a chunk's coordinates, sections and generation status, then hands them to a CloudChunk
 * in one build call. Sections start as an empty array sized to the level height, and the status
 * starts as NEW until a setter replaces either.
 */
package org.dravavex.server.level.chunk;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.dravavex.api.level.LevelHeightAccessor;

/**
 * Gathers the parts of a chunk, from storage or a generator.
 */
@Accessors(chain = true)
public class CloudChunkBuilder {

    @Getter
    private final int x;
    @Getter
    private final int z;
    private final LevelHeightAccessor height;
    @Setter
    private CloudChunkSection[] sections;
    @Setter
    private ChunkGenerationStatus generationStatus = ChunkGenerationStatus.NEW;

    public CloudChunkBuilder(int x, int z, LevelHeightAccessor height) {
        this.x = x;
        this.z = z;
        this.height = height;
        // Subtraction binds tighter than the shift, so this is (max - min) / 16; a level from -64
        // to 320 gets 384 >> 4 = 24 slots, each null until set.
        this.sections = new CloudChunkSection[height.getMaxHeight() - height.getMinHeight() >> 4];
    }

    public CloudChunk build() {
        // Catches a setSections array of the wrong length.
        if (this.sections.length != this.height.getMaxHeight() - this.height.getMinHeight() >> 4) {
            throw new IllegalStateException("A chunk needs one section for every 16 blocks of height");
        }
        return new CloudChunk(this.x, this.z, this.height.getMinHeight(), this.sections, this.generationStatus);
    }
}
