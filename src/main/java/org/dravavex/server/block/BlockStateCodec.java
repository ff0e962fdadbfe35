/*
 * Turns persisted name-plus-states compounds into palette states, and palette states back into
 * compounds. Reading first validates the tag and gives it an empty states compound if it has none.
 * It then tries an exact palette lookup, then a lookup after running the block state updater. As a
 * last step it fills properties the updated tag lacks from the block's default state. Names the
 * palette does not know go to a caller-supplied fallback, and writing returns the palette's
 * serialized form.
 */
package org.dravavex.server.block;

import java.util.Objects;
import java.util.function.Function;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Identifier;
import org.dravavex.blockstateupdater.BlockStateUpdaters;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;

/**
 * Converts between the server's runtime state handles and Bedrock's persisted
 * {@code name + states} compound.
 */
@UtilityClass
public final class BlockStateCodec {

    public static BlockState read(NbtMap tag) {
        // This overload has no fallback, so any block name the palette does not know fails the
        // read.
        return read(tag, id -> {
            throw new IllegalArgumentException("Unknown persisted block: " + id);
        });
    }

    /**
     * Resolves a persisted block state, updating it from older versions if needed. A block
     * that is not registered is resolved through {@code unknownBlock}.
     */
    public static BlockState read(NbtMap tag, Function<Identifier, BlockState> unknownBlock) {
        Objects.requireNonNull(tag, "tag");
        Objects.requireNonNull(unknownBlock, "unknownBlock");
        if (tag.containsKey("val")) {
            throw new UnsupportedOperationException("Numeric block metadata is no longer supported: " + tag);
        }
        // A missing or blank name is rejected before any palette lookup.
        if (tag.getString("name").isBlank()) {
            throw new IllegalArgumentException("Persisted block state has no name");
        }
        // A states entry of the wrong type is rejected rather than silently replaced by an empty
        // compound.
        if (tag.containsKey("states") && !tag.containsKey("states", NbtType.COMPOUND)) {
            throw new IllegalArgumentException("Persisted block properties must be a compound: " + tag);
        }

        // A tag without states gets an empty compound, so lookups and the updater see the same
        // shape as a full entry.
        NbtMap normalized = tag.containsKey("states", NbtType.COMPOUND)
                ? tag : tag.toBuilder().putCompound("states", NbtMap.EMPTY).build();
        BlockState direct = BlockPalette.INSTANCE.getBlockState(normalized);
        if (direct != null) {
            return direct;
        }

        // Migrate older persisted states with the block state updater.
        NbtMap updated = BlockStateUpdaters.updateBlockState(normalized, normalized.getInt("version"));
        // Each lookup takes the tag as it stands at that step: first as stored, then as updated,
        // then with gaps filled.
        BlockState registered = BlockPalette.INSTANCE.getBlockState(updated);
        if (registered != null) {
            return registered;
        }

        Identifier identifier = Identifier.parse(updated.getString("name"));
        BlockState defaultState = BlockPalette.INSTANCE.getState(identifier);
        if (defaultState == null) {
            // A fallback that returns null is rejected here, so read never returns null.
            return Objects.requireNonNull(unknownBlock.apply(identifier), "resolved unknown block");
        }

        NbtMapBuilder properties = updated.getCompound("states", NbtMap.EMPTY).toBuilder();

        // Properties missing from the updated state take the default state's values.
        NbtMap builtDefaults = BlockPalette.INSTANCE.getSerialized(defaultState).getCompound("states");
        // putIfAbsent keeps every value the updated tag already has. For example, if the tag sets
        // only one of a block's two properties, only the missing one is copied from the default
        // state.
        builtDefaults.forEach(properties::putIfAbsent);
        registered = BlockPalette.INSTANCE.getBlockState(updated.toBuilder().putCompound("states", properties.build()).build());
        if (registered == null) {
            // The message shows the original tag, not the updated one, so it matches what was
            // read.
            throw new IllegalArgumentException("Invalid persisted block state: " + tag);
        }
        return registered;
    }

    public static NbtMap write(BlockState state) {
        return BlockPalette.INSTANCE.getSerialized(Objects.requireNonNull(state, "state"));
    }
}
