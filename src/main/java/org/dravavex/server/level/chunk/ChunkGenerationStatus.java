package org.dravavex.server.level.chunk;

/**
 * How far a chunk's terrain generation has progressed. Ordered by ascending
 * completion, so progress checks read naturally:
 *
 * <pre>{@code chunk.getGenerationStatus().isAtLeast(POPULATED)}</pre>
 */
public enum ChunkGenerationStatus {

    /** Empty — awaiting generation. */
    NEW,
    /** Own terrain in place; features not yet applied. */
    GENERATED,
    /** Features applied. */
    POPULATED,
    /** Generation complete. */
    FINISHED;

    /** {@code true} if this status is at least as far along generation as {@code other}. */
    public boolean isAtLeast(ChunkGenerationStatus other) {
        // Relies on declaration order, so constants must stay listed from least to most complete;
        // equal statuses return true.
        return this.compareTo(other) >= 0;
    }
}
