/*
 * Builds the block registry once from the bundled data file and the given types, then answers
 * lookups from maps filled during that single pass. load indexes the data entries by type name,
 * binds each type's tags, liquid and slab family, and then, for every state, merges the default
 * properties with the entries that match it, binds the result to the state and records its
 * persisted tag, network definition and geometry. Lookups only return results after load has run.
 * getSerialized and getDefinition throw for a state that was not indexed, while the other lookups
 * return null or an empty map.
 */
package org.dravavex.server.block;

import com.google.common.base.Preconditions;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTagKey;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.LiquidReaction;
import org.dravavex.api.block.LiquidType;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.ServerJson;
import org.dravavex.server.block.trait.BedrockBlockTraitNames;
import org.dravavex.server.block.trait.BlockTraitSerializers;

import tools.jackson.core.type.TypeReference;

/**
 * Every state of every registered block type with its persisted form ({@code name}, {@code states},
 * {@code version}), its network definition and its physical properties. The properties come from
 * {@code data/block_properties.json}: a default for a full solid block, then entries for the types
 * that differ, applied in order (an entry with {@code when} only to the states whose persisted
 * values match).
 */
public class BlockPalette {
    /**
     * Shared registry that stays empty until load is called on it.
     */
    public static final BlockPalette INSTANCE = new BlockPalette();

    private static final String DATA = "data/block_properties.json";
    /**
     * The state format version written with every state: 1.21 in the game's version encoding.
     */
    private static final int VERSION = 1 << 24 | 21 << 16;

    /**
     * Filled first in load, so a non-empty map marks the palette as loaded for the guard at the
     * top of load.
     */
    private final Map<Identifier, CloudBlockType> types = new HashMap<>();
    /**
     * Per type, the states keyed by their persisted trait compound alone, without name or version,
     * in the order the type lists them.
     */
    private final Map<Identifier, Map<NbtMap, BlockState>> states = new HashMap<>();
    /**
     * Identity maps, so only the exact state objects returned by the types' getStates are found
     * here; an equal but distinct object is not.
     */
    private final Map<BlockState, CloudBlockDefinition> definitions = new IdentityHashMap<>();
    private final Map<BlockState, NbtMap> serialized = new IdentityHashMap<>();
    private final Map<BlockState, BlockGeometryData> geometry = new IdentityHashMap<>();

    /**
     * Binds and indexes every state of the types, numbering them in order; runs once.
     */
    public synchronized void load(Collection<BlockType> types) {
        // A second call throws IllegalStateException, but a call with an empty collection leaves
        // the map empty and so does not block a later load.
        Preconditions.checkState(this.types.isEmpty(), "The block palette has already been loaded");
        Map<String, Object> data = readData();
        Map<String, Object> defaults = object(data.get("default"));
        Map<Identifier, List<Map<String, Object>>> entries = new HashMap<>();
        // An entry that lists several names is shared by reference under each of them, so the same
        // entry can apply to several types.
        for (Object value : (List<?>) data.get("types")) {
            Map<String, Object> entry = object(value);
            for (Object name : (List<?>) entry.get("names")) {
                entries.computeIfAbsent(Identifier.parse((String) name), id -> new ArrayList<>()).add(entry);
            }
        }
        for (BlockType type : types) {
            this.types.put(type.getId(), (CloudBlockType) type);
        }

        // Computed only after every type is registered, because pairing a double slab needs the
        // other type to be present in the map.
        Map<BlockType, SlabFamily> slabFamilies = slabFamilies(this.types);
        // Read once per geometry object in the data, which many states share.
        Map<Object, BlockGeometryData> geometries = new IdentityHashMap<>();

        // One counter runs across all types, so the network ids depend on the iteration order of
        // the collection passed in: the first type's states get 0, 1, 2 and so on, and the next
        // type continues from there.
        int runtimeId = 0;
        for (BlockType blockType : types) {
            CloudBlockType type = (CloudBlockType) blockType;
            List<Map<String, Object>> own = entries.getOrDefault(type.getId(), List.of());
            Set<BlockTagKey> tags = new HashSet<>();
            LiquidType liquid = LiquidTypes.EMPTY;
            // Tags are collected from every entry of the type and liquid is taken from the last
            // entry that names one; neither looks at when, so both apply to all states of the
            // type.
            for (Map<String, Object> entry : own) {
                if (entry.get("tags") instanceof List<?> names) {
                    names.forEach(name -> tags.add(BlockTagKey.of((String) name)));
                }
                if (entry.get("liquid") instanceof String name) {
                    liquid = new LiquidType(Identifier.parse(name));
                }
            }
            type.bind(tags, liquid, slabFamilies.get(type));

            Map<NbtMap, BlockState> typeStates = new LinkedHashMap<>();
            for (BlockState state : type.getStates()) {
                NbtMap traits = serializeTraits(type, state);
                NbtMap definition = NbtMap.builder()
                        .putString("name", type.getId().toString())
                        .putCompound("states", traits)
                        .build();
                // Later matching entries override earlier ones key by key. For example, a default
                // hardness of 1.5 followed by an entry with hardness 0.5 and no when gives this
                // state 0.5. The whole entry is copied, so names, when and tags end up in the map
                // as well.
                Map<String, Object> properties = new HashMap<>(defaults);
                for (Map<String, Object> entry : own) {
                    if (matches(entry.get("when"), traits)) {
                        properties.putAll(entry);
                    }
                }
                // Cached by the identity of the parsed JSON value, so states whose merged
                // properties point at the same geometry object share one parsed instance.
                BlockGeometryData geometry = geometries.computeIfAbsent(properties.get("geometry"),
                        value -> BlockGeometryData.read(value, type.getId().toString()));
                ((CloudBlockState) state).bindProperties(properties(type, properties, geometry));
                this.geometry.put(state, geometry);
                // The network definition and its hash exclude version, which only the persisted
                // form at the next step carries.
                this.definitions.put(state, new CloudBlockDefinition(state, definition, runtimeId++, hash(definition),
                        "tile." + type.getId().getName() + ".name"));
                this.serialized.put(state, definition.toBuilder().putInt("version", VERSION).build());
                typeStates.put(traits, state);
            }
            this.states.put(type.getId(), Collections.unmodifiableMap(typeStates));
        }
    }

    /**
     * Number of states in the palette.
     */
    public int size() {
        return this.definitions.size();
    }

    /**
     * The state with exactly this name and these persisted states, or null.
     */
    public @Nullable BlockState getBlockState(NbtMap persisted) {
        // Matching needs exact compound equality: a missing or extra state key, or a value of a
        // different NBT type, gives null, as does an unregistered name.
        Map<NbtMap, BlockState> states = this.states.get(Identifier.parse(persisted.getString("name")));
        return states == null ? null : states.get(persisted.getCompound("states"));
    }

    /**
     * The default state of the type, or null for an unregistered type.
     */
    public @Nullable BlockState getState(Identifier id) {
        CloudBlockType type = this.types.get(id);
        return type == null ? null : type.getDefaultState();
    }

    public @Nullable BlockState getState(Identifier id, Map<String, Object> properties) {
        // The map's values go into the compound as given, so they must have the same types as the
        // persisted traits for the lookup to succeed; an empty map matches only a type whose
        // states have no traits.
        NbtMapBuilder states = NbtMap.builder();
        states.putAll(properties);
        return getStates(id).get(states.build());
    }

    /**
     * Every state of the type keyed by its persisted states; empty for an unregistered type.
     */
    public Map<NbtMap, BlockState> getStates(Identifier id) {
        return this.states.getOrDefault(id, Map.of());
    }

    public Map<String, Object> getDefaultProperties(Identifier id) {
        BlockState state = getState(id);
        // Reads the states compound of the default state's persisted tag, which load always
        // writes, so the result is the full trait compound of that state.
        return state == null ? Map.of() : getSerialized(state).getCompound("states");
    }

    /**
     * The persisted form of the state.
     */
    public NbtMap getSerialized(BlockState state) {
        NbtMap tag = this.serialized.get(state);
        // Throws IllegalArgumentException for a state that load did not index, including any state
        // looked up before load has run.
        Preconditions.checkArgument(tag != null, "Block state is not in the palette: %s", state);
        return tag;
    }

    /**
     * The collision and outline shapes of the state, with the offsets of a shape that moves with
     * the block's position; null for a state not in the palette.
     */
    public @Nullable BlockGeometryData getGeometry(BlockState state) {
        return this.geometry.get(state);
    }

    public CloudBlockDefinition getDefinition(BlockState state) {
        CloudBlockDefinition definition = this.definitions.get(state);
        Preconditions.checkArgument(definition != null, "Block state is not in the palette: %s", state);
        return definition;
    }

    /**
     * Pairs every slab with its double slab, which is named like it with "double_" added:
     * acacia_double_slab or double_cut_copper_slab.
     */
    private static Map<BlockType, SlabFamily> slabFamilies(Map<Identifier, CloudBlockType> types) {
        Map<BlockType, SlabFamily> families = new IdentityHashMap<>();
        for (CloudBlockType doubled : types.values()) {
            Identifier id = doubled.getId();
            if (doubled.getTraits().contains(BlockTraits.SLAB_SLOT) && id.getName().contains("double_")) {
                // replace drops every occurrence of double_, so acacia_double_slab maps to
                // acacia_slab and double_cut_copper_slab to cut_copper_slab. A double type with no
                // matching single type gets no family.
                CloudBlockType single = types.get(Identifier.parse(id.getNamespace() + ':' + id.getName().replace("double_", "")));
                if (single != null) {
                    SlabFamily family = new SlabFamily(single, doubled);
                    // Both halves map to the same family object, so either type finds its partner.
                    families.put(single, family);
                    families.put(doubled, family);
                }
            }
        }
        return families;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static NbtMap serializeTraits(CloudBlockType type, BlockState state) {
        NbtMapBuilder traits = NbtMap.builder();
        for (Map.Entry<BlockTrait<?>, Comparable<?>> entry : state.getTraits().entrySet()) {
            traits.put(BedrockBlockTraitNames.name(entry.getKey()),
                    BlockTraitSerializers.serialize(type, state.getTraits(), (BlockTrait) entry.getKey(), (Comparable) entry.getValue()));
        }
        return traits.build();
    }

    private static boolean matches(Object when, NbtMap traits) {
        if (when == null) {
            return true;
        }
        // Compares string forms, so a JSON number 1 matches a stored trait whose value prints as 1
        // regardless of its numeric type. A trait missing from the state prints as null, and every
        // condition in when must hold for the entry to apply.
        for (Map.Entry<String, Object> condition : object(when).entrySet()) {
            if (!String.valueOf(condition.getValue()).equals(String.valueOf(traits.get(condition.getKey())))) {
                return false;
            }
        }
        return true;
    }

    private static BlockStateProperties properties(BlockType type, Map<String, Object> values, BlockGeometryData geometry) {
        // The map colour is resolved from the merged mapColor and tint values together with the
        // type.
        Color mapColor = BlockMapColors.resolve((String) values.get("mapColor"), (String) values.get("tint"), type);
        return new BlockStateProperties(
                geometry.collisionShape(),
                geometry.outlineShape(),
                number(values, "hardness").floatValue(),
                number(values, "explosionResistance").floatValue(),
                number(values, "friction").floatValue(),
                number(values, "translucency").floatValue(),
                number(values, "thickness").floatValue(),
                number(values, "burnOdds").intValue(),
                number(values, "flameOdds").intValue(),
                number(values, "lightDampening").intValue(),
                number(values, "lightEmission").intValue(),
                (Boolean) values.get("solid"),
                (Boolean) values.get("requiresCorrectToolForDrops"),
                mapColor,
                (Boolean) values.get("canContainLiquidSource"),
                LiquidReaction.valueOf(((String) values.get("liquidReaction")).toUpperCase(Locale.ROOT)));
    }

    private static Number number(Map<String, Object> values, String key) {
        // A key missing from both the defaults and the matching entries fails here, with the key
        // name as the message.
        return (Number) Objects.requireNonNull(values.get(key), key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Object value) {
        // Fails with a NullPointerException when a required object such as default or an entry's
        // when value is absent, instead of silently treating it as empty.
        return (Map<String, Object>) Objects.requireNonNull(value, "palette data object");
    }

    /**
     * FNV-1a over the little-endian NBT of the state.
     */
    private static long hash(NbtMap state) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (NBTOutputStream output = NbtUtils.createWriterLE(bytes)) {
            output.writeTag(state);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Starts from the 64-bit FNV offset basis. Each byte is masked to 0 to 255 before the XOR,
        // so a byte of -1 contributes 255, and the product then wraps modulo 2^64 through long
        // overflow.
        long hash = 0xcbf29ce484222325L;
        for (byte b : bytes.toByteArray()) {
            hash = (hash ^ (b & 0xff)) * 0x100000001b3L;
        }
        return hash;
    }

    private static Map<String, Object> readData() {
        try (InputStream input = BlockPalette.class.getClassLoader().getResourceAsStream(DATA)) {
            // getResourceAsStream returns null when the file is absent from the classpath, which
            // is reported here as a missing resource and not as an I/O failure.
            if (input == null) {
                throw new IllegalStateException("Missing bundled resource " + DATA);
            }
            return ServerJson.MAPPER.readValue(input, new TypeReference<Map<String, Object>>() {
            });
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read " + DATA, e);
        }
    }
}
