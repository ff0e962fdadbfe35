package org.dravavex.api.block.trait;

import java.util.List;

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
}
