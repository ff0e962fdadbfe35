/*
 * Serializes the stair-shape trait by writing the straight shape as the string "none" and passing
 * every other shape through as the enum value itself.
 */
package org.dravavex.server.block.trait.serializer;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.data.StairShape;
import org.dravavex.server.block.trait.BlockTraitSerializers;

@ParametersAreNonnullByDefault
public class StairShapeSerializer implements BlockTraitSerializers.TraitSerializer<StairShape> {

    @Override
    public Comparable<?> serialize(BlockType type, Map<BlockTrait<?>, Comparable<?>> traits, BlockTrait<StairShape> trait, StairShape value) {
        return value == StairShape.STRAIGHT ? "none" : value;
    }
}
