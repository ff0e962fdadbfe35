package org.dravavex.server.block.trait;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.server.block.trait.serializer.StairShapeSerializer;

/**
 * Turns trait values into their persisted NBT values: a boolean is a byte 0 or 1, an integer an
 * int, and an enum constant its lowercase name, unless a serializer is registered for the trait.
 */
@UtilityClass
public class BlockTraitSerializers {

    private static final Map<BlockTrait<?>, TraitSerializer<?>> SERIALIZERS = new IdentityHashMap<>(Map.of(
            BlockTraits.STAIR_SHAPE, new StairShapeSerializer()
    ));

    @SuppressWarnings("unchecked")
    public static <T extends Comparable<T>> Object serialize(BlockType type, Map<BlockTrait<?>, Comparable<?>> traits,
                                                             BlockTrait<T> trait, T value) {
        var serializer = (TraitSerializer<T>) SERIALIZERS.get(trait);
        return encode(serializer == null ? value : serializer.serialize(type, traits, trait, value));
    }

    private static Object encode(Comparable<?> value) {
        return switch (value) {
            case Boolean flag -> (byte) (flag ? 1 : 0);
            case Enum<?> constant -> constant.name().toLowerCase(Locale.ROOT);
            default -> value;
        };
    }

    public interface TraitSerializer<T extends Comparable<T>> {
        Comparable<?> serialize(BlockType type, Map<BlockTrait<?>, Comparable<?>> traits, BlockTrait<T> trait, T value);
    }
}
