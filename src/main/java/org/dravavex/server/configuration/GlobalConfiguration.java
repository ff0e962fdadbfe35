/*
 * Maps the global settings document onto a tree of section objects through the shared SETTINGS
 * mapper, which reads fields directly rather than through the Lombok getters and names them in
 * kebab case. fromFile reads the raw tree, maps it onto this class, keeps the raw object on the
 * result, and only then runs SettingsValidation against the SettingConstraint rules on the fields.
 * Runtime errors during reading or mapping are rethrown as whatever
 * SettingsValidation.mappingFailure builds for the file.
 */
package org.dravavex.server.configuration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.dravavex.server.configuration.validation.SettingConstraint;
import org.dravavex.server.configuration.validation.SettingsValidation;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.PropertyNamingStrategies;
import tools.jackson.databind.annotation.JsonNaming;
import tools.jackson.databind.node.ObjectNode;

/**
 * The {@code config/cloudburst-global.yml} document. Every section needs a server restart to change.
 */
@Getter
@EqualsAndHashCode
@ToString
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
public class GlobalConfiguration {

    /**
     * Kebab-case naming matches levelStorage to a level-storage key and ticksPer to ticks-per; a
     * section missing from the file stays null.
     */
    private Settings settings;
    private Network network;
    private LevelStorage levelStorage;
    private ChunkGeneration chunkGeneration;
    private ChunkSystem chunkSystem;
    private Player player;
    private Spark spark;
    private TicksPer ticksPer;
    private Debug debug;
    private Movement movement;
    private Interaction interaction;
    private Map<String, LevelDefinition> levels;

    /**
     * The raw tree is kept out of mapping, equality and toString, so two configurations with the
     * same mapped values are equal whatever their raw trees hold.
     */
    @JsonIgnore
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private ObjectNode rootNode;

    public static GlobalConfiguration fromFile(Path file) throws IOException {
        GlobalConfiguration configuration;
        try {
            JsonNode tree = ServerConfigurationMappers.SETTINGS.readTree(file.toFile());
            // A root that is not an object, such as a lone scalar or a list, is mapped as an empty
            // object, leaving every section null.
            ObjectNode root = tree instanceof ObjectNode object ? object
                    : ServerConfigurationMappers.SETTINGS.createObjectNode();
            configuration = ServerConfigurationMappers.SETTINGS.treeToValue(root, GlobalConfiguration.class);
            // Set by hand after mapping, since @JsonIgnore keeps the mapper from filling it.
            configuration.rootNode = root;
        } catch (RuntimeException e) {
            throw SettingsValidation.mappingFailure(file, e);
        }
        // Validation runs only on an object whose mapping fully succeeded.
        SettingsValidation.validate(file, configuration);
        return configuration;
    }

    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    public record Settings(@SettingConstraint(nonBlank = true) String language) {
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    public static class Network {
        private List<PacketLimit> packetLimits;
        /**
         * The initializer value 5 stays when the key is absent, since the mapper writes only
         * fields present in the document; either value must be at least 1.
         */
        @SettingConstraint(min = 1)
        private int joinAttempts = 5;
        @SettingConstraint(min = 1)
        private int loginTimeout = 10;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    public static class PacketLimit {
        /**
         * minInclusive false makes the bound strict: a rate of 0 is refused, while 0.5 is
         * accepted.
         */
        @SettingConstraint(min = 0, minInclusive = false)
        private double rate;
        @SettingConstraint(min = 1)
        private int burst;
        private List<String> packets;
    }

    @EqualsAndHashCode
    @ToString
    public static class LevelStorage {
    }

    @EqualsAndHashCode
    @ToString
    public static class ChunkGeneration {
    }

    @EqualsAndHashCode
    @ToString
    public static class ChunkSystem {
    }

    @EqualsAndHashCode
    @ToString
    public static class Player {
    }

    /**
     * Spark has no naming strategy of its own, which makes no difference for the one-word enabled
     * key; enabled is false when absent.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Spark {
        private boolean enabled;
    }

    @EqualsAndHashCode
    @ToString
    public static class TicksPer {
    }

    @EqualsAndHashCode
    @ToString
    public static class Debug {
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    public static class Movement {
        /**
         * Read from rewind-history-size and must be at least 1; with no initializer, an absent key
         * leaves 0.
         */
        @SettingConstraint(min = 1)
        private int rewindHistorySize;
    }

    @EqualsAndHashCode
    @ToString
    public static class Interaction {
    }
}
