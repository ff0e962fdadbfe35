package org.dravavex.api.block.trait;

import java.util.List;
import java.util.Optional;

import org.dravavex.api.util.Identifier;

/**
 * A property of a block type, with the values its states may take. Traits are compared by
 * identity, so each is one constant of {@code BlockTraits}.
 */
public interface BlockTrait<T extends Comparable<T>> {

    Identifier getName();

    Class<T> getValueClass();

    /**
     * The allowed values in a fixed order; the first is the default.
     */
    List<T> getPossibleValues();

    /**
     * The allowed value the text names: an enum value by its constant name, others as written by
     * toString.
     */
    default Optional<T> parseValue(String value) {
        return getPossibleValues().stream()
                .filter(candidate -> (candidate instanceof Enum<?> constant ? constant.name() : candidate.toString()).equals(value))
                .findFirst();
    }
}
