/*
 * Holds the per-level tuning settings that Jackson builds from a kebab-case configuration map. The
 * Level class is bound field by field. Each of the three records is built by a delegating creator
 * that hands the raw map, its defaults() instance and a false flag to RecordSettings.decode. Every
 * top-level field starts from a default object, so a builder call that omits a section still gets
 * a populated section. Constraint annotations sit beside the values they govern, for the
 * validation that LevelConfigurationFiles runs after mapping.
 */
package org.dravavex.server.configuration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.dravavex.server.configuration.validation.SettingConstraint;

import tools.jackson.databind.PropertyNamingStrategies;
import tools.jackson.databind.annotation.JsonNaming;

/**
 * Both getter visibilities are NONE, so Jackson ignores the Lombok getters and reads and writes
 * fields directly. KebabCaseStrategy turns a field such as chunkTicking into the key
 * chunk-ticking.
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
public class LevelConfiguration {

    @lombok.Builder.Default
    private Level level = new Level();
    @lombok.Builder.Default
    private ChunkTicking chunkTicking = ChunkTicking.defaults();
    @lombok.Builder.Default
    private ChunkSending chunkSending = ChunkSending.defaults();
    @lombok.Builder.Default
    private SpawnLimits spawnLimits = SpawnLimits.defaults();

    /**
     * Uses the same field-only, kebab-case binding as the outer class, so
     * maxChainedNeighborUpdates maps to max-chained-neighbor-updates.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    public static class Level {

        @SettingConstraint(min = 0, minInclusive = false)
        @lombok.Builder.Default
        private int maxBlockTicks = 65536;
        @SettingConstraint(min = 0, minInclusive = false)
        @lombok.Builder.Default
        private int maxLiquidTicks = 65536;
        @SettingConstraint(min = 0, minInclusive = false)
        @lombok.Builder.Default
        private int waterOverLavaFlowSpeed = 5;
        @SettingConstraint(min = -1)
        @lombok.Builder.Default
        private int maxChainedNeighborUpdates = 1_000_000;
    }

    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    public record ChunkTicking(@SettingConstraint(min = 0) int perTick, boolean clearTickList,
            boolean lightUpdates) {

        /**
         * Serves both as the starting value of LevelConfiguration.chunkTicking and as the
         * reference instance handed to decode in read.
         */
        public static ChunkTicking defaults() {
            return new ChunkTicking(40, false, false);
        }

        /**
         * DELEGATING mode makes Jackson first turn the whole chunk-ticking object into a Map and
         * pass it here, instead of binding the record components by name.
         */
        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        public static ChunkTicking read(Map<String, Object> values) {
            return RecordSettings.decode(ChunkTicking.class, values, defaults(), false);
        }
    }

    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    public record ChunkSending(@SettingConstraint(min = 0, minInclusive = false) int perTick,
            @SettingConstraint(min = 0, minInclusive = false) int spawnThreshold, boolean cacheChunks) {

        public static ChunkSending defaults() {
            return new ChunkSending(4, 56, false);
        }

        /**
         * Built the same delegating way as ChunkTicking, with ChunkSending.defaults() (4, 56,
         * false) passed to decode.
         */
        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        public static ChunkSending read(Map<String, Object> values) {
            return RecordSettings.decode(ChunkSending.class, values, defaults(), false);
        }
    }

    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    public record SpawnLimits(@SettingConstraint(min = 0) int monsters, @SettingConstraint(min = 0) int animals,
            @SettingConstraint(min = 0) int waterAnimals, @SettingConstraint(min = 0) int ambient) {

        public static SpawnLimits defaults() {
            return new SpawnLimits(70, 15, 5, 15);
        }

        /**
         * Same delegating path; the map under spawn-limits is decoded against the defaults 70, 15,
         * 5 and 15.
         */
        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        public static SpawnLimits read(Map<String, Object> values) {
            return RecordSettings.decode(SpawnLimits.class, values, defaults(), false);
        }
    }
}
