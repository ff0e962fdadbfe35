package org.dravavex.api.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.VoxelShape;

/**
 * The shape of a state that entities collide with.
 */
@FunctionalInterface
public interface CollisionShapeHandler {

    VoxelShape execute(BlockState state, BlockShapeContext context, CollisionContext collision);

    /**
     * What the shape depends on beyond the state.
     */
    default ShapeContextRequirement contextRequirement() {
        return ShapeContextRequirement.NONE;
    }
}
