/*
 * Converts a block state to and from a configuration map with the block identifier under "block"
 * and a map of trait names to value strings under "traits". Decoding asks the resolver for the
 * block's state and then applies each listed trait in turn, so traits left out of the map keep
 * whatever value the resolved state already has.
 */
package org.dravavex.server.configuration.codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.configuration.ConfigurationCodec;
import org.dravavex.api.util.Identifier;

public class BlockStateConfigurationCodec implements ConfigurationCodec<BlockState> {

    /**
     * Maps a parsed identifier to a block state, or to null for an unknown block, which decode
     * turns into an exception.
     */
    private final Function<Identifier, BlockState> blockResolver;

    public BlockStateConfigurationCodec(Function<Identifier, BlockState> blockResolver) {
        this.blockResolver = Objects.requireNonNull(blockResolver, "blockResolver");
    }

    @Override
    public Map<String, Object> encode(BlockState value) {
        Map<String, Object> traits = new LinkedHashMap<>();
        // The linked map keeps traits in the order the state reports them, and every value is
        // stored as text so decode can hand it to the trait's parser.
        value.getTraits().forEach((trait, setting) -> traits.put(trait.getName().toString(), valueName(setting)));
        return Map.of("block", value.getType().getId().toString(), "traits", traits);
    }

    @Override
    public BlockState decode(Map<String, Object> values) {
        if (!(values.get("block") instanceof String name) || !(values.get("traits") instanceof Map<?, ?> traitValues)) {
            throw new IllegalArgumentException("Block state requires block and traits");
        }

        BlockState state = this.blockResolver.apply(Identifier.parse(name));
        if (state == null) {
            throw new IllegalArgumentException("Unknown block: " + name);
        }

        BlockType type = state.getType();
        for (Map.Entry<?, ?> traitValue : traitValues.entrySet()) {
            if (!(traitValue.getKey() instanceof String traitName) || !(traitValue.getValue() instanceof String valueName)) {
                throw new IllegalArgumentException("Block trait names and values must be strings: " + traitValue);
            }

            // Traits are looked up by name on the resolved block's own type, so a trait name that
            // belongs only to another block is rejected.
            BlockTrait<?> trait = type.getTraits().stream()
                    .filter(candidate -> candidate.getName().toString().equals(traitName))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown block trait: " + traitValue.getKey()));
            state = withParsedTrait(state, trait, valueName);
        }
        return state;
    }

    private static String valueName(Comparable<?> value) {
        // Enum constants use name() rather than toString(), so an overridden toString cannot
        // change the stored text.
        return value instanceof Enum<?> enumValue ? enumValue.name() : value.toString();
    }

    /**
     * The type parameter captures the trait's wildcard so the parsed value and withTrait agree on
     * T; an unparseable string throws rather than being skipped.
     */
    private static <T extends Comparable<T>> BlockState withParsedTrait(BlockState state, BlockTrait<T> trait, String value) {
        T parsed = trait.parseValue(value).orElseThrow(() -> new IllegalArgumentException("Invalid value for block trait "
                + trait.getName() + ": " + value));
        return state.withTrait(trait, parsed);
    }
}
