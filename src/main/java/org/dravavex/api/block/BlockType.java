package org.dravavex.api.block;

import java.util.Collection;

import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.Identifier;

/**
 * A kind of block; the registry holds one object per type, compared by identity.
 */
public interface BlockType {

    Identifier getId();

    Collection<BlockTrait<?>> getTraits();

    BlockState getDefaultState();

    boolean is(BlockTagKey tag);

    boolean isLiquid();

    /**
     * The liquid the type is made of, {@link LiquidTypes#EMPTY} for a type that is no liquid.
     */
    LiquidType getLiquidType();
}
