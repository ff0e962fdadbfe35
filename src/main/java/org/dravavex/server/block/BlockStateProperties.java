package org.dravavex.server.block;

import java.awt.Color;

import org.dravavex.api.block.LiquidReaction;
import org.dravavex.api.util.VoxelShape;

/**
 * The physical properties of one block state, bound from the palette data.
 */
public record BlockStateProperties(
        VoxelShape collisionShape,
        VoxelShape outlineShape,
        float hardness,
        float explosionResistance,
        float friction,
        float translucency,
        float thickness,
        int burnOdds,
        int flameOdds,
        int lightDampening,
        int lightEmission,
        boolean solid,
        boolean requiresCorrectToolForDrops,
        Color mapColor,
        boolean canContainLiquidSource,
        LiquidReaction liquidReaction
) {
}
