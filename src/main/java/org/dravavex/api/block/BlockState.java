package org.dravavex.api.block;

import java.awt.Color;
import java.util.Map;
import java.util.Optional;

import org.dravavex.api.block.data.BlockData;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.block.trait.BooleanBlockTrait;
import org.dravavex.api.block.trait.IntegerBlockTrait;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.api.util.data.BlockMirror;
import org.dravavex.api.util.data.BlockRotation;
import org.dravavex.math.vector.Vector3i;

/**
 * One combination of trait values of a block type. States are shared and compared by identity;
 * every change hands out another existing state.
 */
public interface BlockState {

    BlockType getType();

    Map<BlockTrait<?>, Comparable<?>> getTraits();

    <D extends BlockData> Optional<D> getData(Class<D> dataType);

    boolean is(BlockTagKey tag);

    /**
     * The value of a trait the state has; a trait its type lacks is refused.
     */
    <T extends Comparable<T>> T ensureTrait(BlockTrait<T> trait);

    <T extends Comparable<T>> BlockState withTrait(BlockTrait<T> trait, T value);

    BlockState withTrait(IntegerBlockTrait trait, int value);

    BlockState withTrait(BooleanBlockTrait trait, boolean value);

    /**
     * This state with the value of every trait of {@code from} that this type also has.
     */
    BlockState copyTraits(BlockState from);

    BlockState incrementTrait(IntegerBlockTrait trait);

    BlockState decrementTrait(IntegerBlockTrait trait);

    BlockState toggleTrait(BooleanBlockTrait trait);

    BlockState rotate(BlockRotation rotation);

    BlockState mirror(BlockMirror mirror);

    VoxelShape getCollisionShape();

    VoxelShape getOutlineShape();

    /**
     * Whether the state could stand at the position, keeping the content it may share the place
     * with.
     */
    boolean isSupported(Level level, Vector3i position);

    float getHardness();

    float getExplosionResistance();

    float getFriction();

    float getTranslucency();

    float getThickness();

    int getBurnOdds();

    int getFlameOdds();

    int getLightDampening();

    int getLightEmission();

    boolean isSolid();

    boolean requiresCorrectToolForDrops();

    Color getMapColor();

    boolean canContainLiquidSource();

    LiquidReaction getLiquidReaction();

    boolean canContainFlowingLiquid();

    boolean isReplaceable();

    LiquidState getLiquidState();
}
