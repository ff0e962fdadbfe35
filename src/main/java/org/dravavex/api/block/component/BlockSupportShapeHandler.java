package org.dravavex.api.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.VoxelShape;

/**
 * The shape of a state whose faces hold other blocks.
 */
@FunctionalInterface
public interface BlockSupportShapeHandler {

    VoxelShape execute(BlockState state, BlockShapeContext context);

    /**
     * What the shape depends on beyond the state.
     */
    default ShapeContextRequirement contextRequirement() {
        return ShapeContextRequirement.NONE;
    }
}
