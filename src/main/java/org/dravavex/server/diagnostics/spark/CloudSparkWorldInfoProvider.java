/*
 * Answers spark's world queries by reading the server's levels directly: totals of players,
 * entities, block entities and chunks, per-chunk entity-type counts grouped by level id, and each
 * game rule's default and per-level values. Each poll walks the levels afresh and keeps no state
 * between calls.
 */
package org.dravavex.server.diagnostics.spark;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import me.lucko.spark.common.platform.world.ChunkInfo;
import me.lucko.spark.common.platform.world.CountMap;
import me.lucko.spark.common.platform.world.WorldInfoProvider;

import org.dravavex.api.level.gamerule.GameRule;
import org.dravavex.server.CloudServer;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.player.CloudPlayer;

public class CloudSparkWorldInfoProvider implements WorldInfoProvider {

    private final CloudServer server;

    public CloudSparkWorldInfoProvider(CloudServer server) {
        this.server = Objects.requireNonNull(server, "server");
    }

    @Override
    public CountsResult pollCounts() {
        // Entity, block entity and chunk totals are summed across levels; only the player count
        // comes from the server's online list.
        int entities = 0, blockEntities = 0, chunks = 0;
        for (CloudLevel level : this.server.getLevels()) {
            entities += level.getEntities().size();
            blockEntities += level.getBlockEntities().size();
            chunks += level.getChunks().size();
        }
        return new CountsResult(this.server.getOnlinePlayers().size(), entities, blockEntities, chunks);
    }

    @Override
    public ChunksResult<? extends ChunkInfo<?>> pollChunks() {
        ChunksResult<CloudChunkInfo> result = new ChunksResult<>();
        for (CloudLevel level : this.server.getLevels()) {
            List<CloudChunkInfo> chunks = new ArrayList<>();
            for (CloudChunk chunk : level.getChunks()) {
                // Each chunk gets its own count map keyed by entity type id string.
                CountMap.Simple<String> counts = new CountMap.Simple<>(new HashMap<>());
                for (CloudEntity entity : chunk.getEntities()) {
                    counts.increment(entity.getType().getId().toString());
                }
                // Players are counted in the same map as other entities, also keyed by their type
                // id.
                for (CloudPlayer player : chunk.getPlayers()) {
                    counts.increment(player.getType().getId().toString());
                }
                chunks.add(new CloudChunkInfo(chunk.getX(), chunk.getZ(), counts));
            }
            // Chunks are grouped under the level's id.
            result.put(level.getId(), chunks);
        }
        return result;
    }

    @Override
    public GameRulesResult pollGameRules() {
        GameRulesResult result = new GameRulesResult();
        // Each registered rule goes through the generic helper so its value type is captured.
        for (GameRule<?> rule : this.server.getGameRuleRegistry().getRules()) {
            pollGameRule(result, rule);
        }
        return result;
    }

    @Override
    public Collection<DataPackInfo> pollDataPacks() {
        return null;
    }

    /**
     * The type parameter ties the rule to its values so serialize accepts both the default and a
     * level's setting; levels where find returns empty add no entry.
     */
    private <T extends Comparable<T>> void pollGameRule(GameRulesResult result, GameRule<T> rule) {
        result.putDefault(rule.getName(), rule.serialize(rule.getDefaultValue()));
        for (CloudLevel level : this.server.getLevels()) {
            level.getGameRules().find(rule).ifPresent(value -> result.put(rule.getName(), level.getId(), rule.serialize(value)));
        }
    }

    /**
     * Type names are already id strings, so entityTypeName returns them unchanged.
     */
    private record CloudChunkInfo(int x, int z, CountMap<String> entityCounts) implements ChunkInfo<String> {

        @Override
        public int getX() {
            return this.x;
        }

        @Override
        public int getZ() {
            return this.z;
        }

        @Override
        public CountMap<String> getEntityCounts() {
            return this.entityCounts;
        }

        @Override
        public String entityTypeName(String type) {
            return type;
        }
    }
}
