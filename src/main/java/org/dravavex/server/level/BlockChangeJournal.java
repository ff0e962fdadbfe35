package org.dravavex.server.level;

import it.unimi.dsi.fastutil.ints.IntLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Thread-safe journal of block changes grouped by chunk. Every operation is synchronised on the journal's own monitor.
 */
public class BlockChangeJournal {

    private static final int INDIVIDUAL_UPDATE_LIMIT = 512;

    /**
     * Insertion order is kept, so drain returns chunks in the order they were first recorded. Only
     * accessed while holding this object's monitor.
     */
    private final Map<Long, Pending> pending = new LinkedHashMap<>();

    public synchronized void record(long chunkKey, int blockKey) {
        this.pending.computeIfAbsent(chunkKey, ignored -> new Pending()).add(blockKey);
    }

    /**
     * Takes and clears the changes recorded since the previous call.
     */
    public synchronized List<ChunkChanges> drain() {
        List<ChunkChanges> result = new ArrayList<>(this.pending.size());
        for (var entry : this.pending.entrySet()) {
            Pending changes = entry.getValue();
            result.add(new ChunkChanges(entry.getKey(), changes.wholeChunk, changes.positions.toIntArray()));
        }
        // Cleared after copying, so each recorded change is returned by exactly one drain call.
        this.pending.clear();
        return List.copyOf(result);
    }

    public record ChunkChanges(long chunkKey, boolean wholeChunk, int[] blockKeys) {

        /**
         * Arrays are cloned on the way in and out, so neither the producer nor a caller can alter
         * a drained snapshot.
         */
        public ChunkChanges {
            blockKeys = blockKeys.clone();
        }

        @Override
        public int[] blockKeys() {
            return this.blockKeys.clone();
        }
    }

    private static class Pending {

        private final IntLinkedOpenHashSet positions = new IntLinkedOpenHashSet();
        private boolean wholeChunk;

        void add(int position) {
            if (this.wholeChunk) {
                return;
            }
            this.positions.add(position);
            // The 513th distinct position switches the chunk to whole-chunk mode. Later adds are
            // ignored until the next drain.
            if (this.positions.size() > INDIVIDUAL_UPDATE_LIMIT) {
                // Too many individual changes: mark the whole chunk as changed instead of tracking positions.
                this.wholeChunk = true;
                this.positions.clear();
            }
        }
    }
}
