package org.dravavex.server.registry;

import org.dravavex.api.block.BlockType;

/**
 * A full block with its slab, double slab and stairs.
 */
public record VanillaSlabAndStairFamily(BlockType base, BlockType slab, BlockType doubleSlab, BlockType stairs) {
}
