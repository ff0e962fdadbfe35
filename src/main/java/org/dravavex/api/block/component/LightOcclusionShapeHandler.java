package org.dravavex.api.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.VoxelShape;

/**
 * The shape whose full faces stop light.
 */
@FunctionalInterface
public interface LightOcclusionShapeHandler {
    VoxelShape execute(BlockState state);
}
