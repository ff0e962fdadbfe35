/*
 * Gives a state's voxel shape, with a context that may have no position.
 */
package org.dravavex.api.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.VoxelShape;

@FunctionalInterface
public interface VoxelShapeBlockHandler {
    VoxelShape execute(BlockState state, BlockShapeContext context);
}
