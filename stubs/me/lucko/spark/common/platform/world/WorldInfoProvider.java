// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.platform.world;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports what the host's worlds hold.
 */
public interface WorldInfoProvider {

    CountsResult pollCounts();

    ChunksResult<? extends ChunkInfo<?>> pollChunks();

    GameRulesResult pollGameRules();

    Collection<DataPackInfo> pollDataPacks();

    /** Whether the polls must run on the server thread. */
    default boolean mustCallSync() {
        return true;
    }

    record CountsResult(int players, int entities, int tileEntities, int chunks) {
    }

    /** Chunks grouped by world name. */
    final class ChunksResult<T extends ChunkInfo<?>> {
        private final Map<String, List<T>> worlds = new LinkedHashMap<>();

        public void put(String world, List<T> chunks) {
            this.worlds.put(world, chunks);
        }
    }

    /** Game rule defaults and the per-world values, as strings. */
    final class GameRulesResult {
        private final Map<String, String> defaults = new LinkedHashMap<>();
        private final Map<String, Map<String, String>> values = new LinkedHashMap<>();

        public void putDefault(String rule, String value) {
            this.defaults.put(rule, value);
        }

        public void put(String rule, String world, String value) {
            this.values.computeIfAbsent(rule, unused -> new HashMap<>()).put(world, value);
        }
    }

    /** A data pack; the host reports none. */
    final class DataPackInfo {
        private DataPackInfo() {
        }
    }
}
