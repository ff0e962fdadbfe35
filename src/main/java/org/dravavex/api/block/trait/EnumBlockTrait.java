/*
 * Block traits over enum constants, built by factories that parse the name into an Identifier. The
 * value list fixes both the order of the values and the default, which is its first entry.
 */
package org.dravavex.api.block.trait;

import java.util.List;

import lombok.Getter;

import org.dravavex.api.util.Identifier;

/**
 * A trait over constants of an enum: all of them, or the listed ones in the listed order.
 */
@Getter
public final class EnumBlockTrait<E extends Enum<E>> implements BlockTrait<E> {

    private final Identifier name;
    private final Class<E> valueClass;
    private final List<E> possibleValues;

    private EnumBlockTrait(Identifier name, Class<E> valueClass, List<E> possibleValues) {
        this.name = name;
        this.valueClass = valueClass;
        this.possibleValues = possibleValues;
    }

    /**
     * Takes every constant in declaration order, so the enum's first constant becomes the default.
     */
    public static <E extends Enum<E>> EnumBlockTrait<E> of(String name, Class<E> valueClass) {
        return new EnumBlockTrait<>(Identifier.parse(name), valueClass, List.of(valueClass.getEnumConstants()));
    }

    /**
     * Keeps the order given, so the first value passed becomes the default; List.of throws on a
     * null value.
     */
    @SafeVarargs
    public static <E extends Enum<E>> EnumBlockTrait<E> of(String name, Class<E> valueClass, E... values) {
        return new EnumBlockTrait<>(Identifier.parse(name), valueClass, List.of(values));
    }

    @Override
    public String toString() {
        return name.getName();
    }
}
