/*
 * Pairs a single-slab block type with its double form, rejecting nulls, identical types, and any
 * type without the SLAB_SLOT trait.
 */
package org.dravavex.server.block;

import java.util.Objects;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;

public record SlabFamily(
        BlockType single,
        BlockType doubled
) {

    public SlabFamily {
        Objects.requireNonNull(single, "single");
        Objects.requireNonNull(doubled, "doubled");
        if (single == doubled
                || !single.getTraits().contains(BlockTraits.SLAB_SLOT)
                || !doubled.getTraits().contains(BlockTraits.SLAB_SLOT)) {
            throw new IllegalArgumentException("A slab family requires distinct slab forms");
        }
    }
}
