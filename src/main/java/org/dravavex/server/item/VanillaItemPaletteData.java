/*
 * Builds the vanilla item palette from bundled resources and holds it as an immutable record. load
 * first gathers legacy numeric IDs, with item IDs first and block IDs only for numbers not yet
 * taken. It then reads runtime item states joined with the gzipped NBT component table, and gives
 * each runtime ID that is still free to its definition as a legacy ID. Last, it resolves the
 * simple and complex item mappings against those definitions. Broken resources and rule violations
 * surface as RegistryException, so a palette with dangling references is never returned.
 */
package org.dravavex.server.item;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.Identifiers;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.protocol.bedrock.data.inventory.ItemVersion;
import org.dravavex.server.ServerJson;
import org.dravavex.server.registry.RegistryUtils;

import tools.jackson.core.type.TypeReference;

public record VanillaItemPaletteData(
        Map<Identifier, CloudItemDefinition> definitions,
        Map<Identifier, Identifier> aliases,
        Map<Identifier, Map<Integer, Identifier>> variants,
        Map<Integer, Identifier> legacyIds) {

    /**
     * Copies every map so no caller-held map can change the record later. Definitions keep their
     * resource order through the LinkedHashMap copy, while Map.copyOf rejects null keys or values
     * in the other maps. Each inner variant map is copied as well as the outer one.
     */
    public VanillaItemPaletteData {
        definitions = Collections.unmodifiableMap(new LinkedHashMap<>(definitions));
        aliases = Map.copyOf(aliases);
        var copiedVariants = new HashMap<Identifier, Map<Integer, Identifier>>();
        variants.forEach((id, values) -> copiedVariants.put(id, Map.copyOf(values)));
        variants = Map.copyOf(copiedVariants);
        legacyIds = Map.copyOf(legacyIds);
    }

    /**
     * The order is required: definitions must exist before the mappings, because requireTarget
     * checks each mapping target against them.
     */
    public static VanillaItemPaletteData load() {
        var legacyIds = readLegacyIds("data/legacy_item_ids.json");
        // Block IDs only fill numbers the item file left free, so a number used by both files
        // keeps the item name.
        readLegacyIds("data/legacy_block_ids.json").forEach(legacyIds::putIfAbsent);
        var definitions = readDefinitions();
        // Explicit legacy entries win over runtime IDs. If the item file maps 5 to one name and a
        // definition has runtime ID 5, number 5 keeps the file's name.
        definitions.values().forEach(definition -> legacyIds.putIfAbsent(definition.getRuntimeId(), definition.getCloudIdentifier()));

        var mappings = readJson("data/item_mappings.json", new TypeReference<Mappings>() {
        });
        var aliases = new HashMap<Identifier, Identifier>();
        // The simple mappings point a source identifier at a known definition. The source itself
        // need not be defined.
        Objects.requireNonNull(mappings.simple(), "simple item mappings").forEach((source, target) ->
                aliases.put(Identifier.parse(source), requireTarget(definitions, target)));
        var variants = new HashMap<Identifier, Map<Integer, Identifier>>();
        // Complex mappings choose a target per integer meta value, for example meta 0 to one
        // definition and meta 1 to another. Every target must be a known definition.
        Objects.requireNonNull(mappings.complex(), "complex item mappings").forEach((source, values) -> {
            var entries = new HashMap<Integer, Identifier>();
            values.forEach((meta, target) -> entries.put(meta, requireTarget(definitions, target)));
            variants.put(Identifier.parse(source), entries);
        });
        return new VanillaItemPaletteData(definitions, aliases, variants, legacyIds);
    }

    /**
     * Joins runtime_item_states.json with item_components.nbt, keyed by the identifier string, and
     * keeps the JSON order. The result has unique identifiers and unique runtime IDs. An entry
     * without component data gets NbtMap.EMPTY.
     */
    private static Map<Identifier, CloudItemDefinition> readDefinitions() {
        NbtMap componentData;
        try (var input = RegistryUtils.getOrAssertResource("data/item_components.nbt");
             var reader = NbtUtils.createGZIPReader(input)) {
            // The root tag must be a compound whose keys are item identifier strings.
            if (!(reader.readTag() instanceof NbtMap compound)) {
                throw new RegistryException("Item component data must contain an NBT compound");
            }
            componentData = compound;
        } catch (IOException failure) {
            throw new RegistryException("Unable to load item components", failure);
        }

        var entries = readJson("data/runtime_item_states.json", new TypeReference<List<RuntimeEntry>>() {
        });
        var definitions = new LinkedHashMap<Identifier, CloudItemDefinition>();
        var runtimeIds = new HashSet<Integer>();
        for (var entry : entries) {
            var id = Identifier.parse(Objects.requireNonNull(entry.name(), "item name"));
            int runtimeId = Objects.requireNonNull(entry.id(), "item runtime ID");
            // Runtime IDs must fit in a signed short and 0 is reserved
            if (runtimeId < Short.MIN_VALUE || runtimeId > Short.MAX_VALUE || runtimeId == 0) {
                throw new RegistryException("Invalid item runtime ID " + runtimeId + " for " + id);
            }
            // Short-circuiting matters here: the runtime ID is recorded in the set only after the
            // identifier check passes, and either duplicate aborts the load.
            if (definitions.containsKey(id) || !runtimeIds.add(runtimeId)) {
                throw new RegistryException("Duplicate item identifier or runtime ID: " + id + " (" + runtimeId + ")");
            }
            var rawComponents = componentData.get(id.toString());
            if (rawComponents != null && !(rawComponents instanceof NbtMap)) {
                throw new RegistryException("Item component data must be a compound on " + id);
            }
            var components = rawComponents == null ? NbtMap.EMPTY : (NbtMap) rawComponents;
            VanillaItemDefinitionDataValidator.validate(id, components);
            int versionId = Objects.requireNonNull(entry.version(), "item version");
            // The version number is an ordinal into ItemVersion, range-checked here so
            // ItemVersion.from only sees valid indices.
            if (versionId < 0 || versionId >= ItemVersion.values().length) {
                throw new RegistryException("Unknown item version on " + id + ": " + entry.version());
            }
            var version = ItemVersion.from(versionId);
            definitions.put(id, new CloudItemDefinition(id, runtimeId,
                    Objects.requireNonNull(entry.componentBased(), "componentBased"), version, components));
        }
        if (!definitions.containsKey(Identifiers.AIR)) {
            throw new RegistryException("Vanilla item definitions are missing minecraft:air");
        }
        return definitions;
    }

    /**
     * Inverts a name-to-number JSON object into number-to-name. Two names that share a number fail
     * the load. The returned HashMap is mutable, which load relies on when merging block IDs and
     * runtime IDs into it.
     */
    private static Map<Integer, Identifier> readLegacyIds(String resource) {
        var entries = readJson(resource, new TypeReference<Map<String, Integer>>() {
        });
        var ids = new HashMap<Integer, Identifier>();
        entries.forEach((name, numericId) -> {
            var id = Identifier.parse(name);
            if (ids.putIfAbsent(Objects.requireNonNull(numericId, "legacy item ID"), id) != null) {
                throw new RegistryException("Duplicate numeric ID " + numericId + " in " + resource);
            }
        });
        return ids;
    }

    /**
     * Parses a mapping target and returns it only if a definition with that identifier exists,
     * otherwise it throws.
     */
    private static Identifier requireTarget(Map<Identifier, CloudItemDefinition> definitions, String name) {
        var id = Identifier.parse(name);
        if (!definitions.containsKey(id)) {
            throw new RegistryException("Item mapping references an unknown definition: " + id);
        }
        return id;
    }

    /**
     * A null result from the mapper, such as a JSON document of just null, fails requireNonNull.
     * That NullPointerException is caught with I/O and other runtime errors and rethrown as a
     * RegistryException naming the resource.
     */
    private static <T> T readJson(String resource, TypeReference<T> type) {
        try (var input = RegistryUtils.getOrAssertResource(resource)) {
            return Objects.requireNonNull(ServerJson.MAPPER.readValue(input, type), resource);
        } catch (IOException | RuntimeException failure) {
            throw new RegistryException("Unable to load " + resource, failure);
        }
    }

    /**
     * One runtime_item_states.json element. The boxed fields let missing values arrive as null, so
     * readDefinitions can report each one by name.
     */
    private record RuntimeEntry(
            String name,
            Integer id,
            Integer version,
            Boolean componentBased) {
    }

    /**
     * The item_mappings.json shape: simple maps a source name to a target name, and complex maps a
     * source name to a meta-to-target table.
     */
    private record Mappings(
            Map<String, String> simple,
            Map<String, Map<Integer, String>> complex) {
    }
}
