package org.dravavex.server.block;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;

/**
 * What the two layers of a position may hold together: the secondary layer is air or a liquid
 * that the primary block can hold, and a liquid with nothing to hold it stands in the primary
 * layer.
 */
@UtilityClass
public class BlockLayerRules {

    public static boolean canCoexist(BlockState primary, BlockState secondary) {
        if (secondary == BlockStates.AIR) {
            return true;
        }
        if (!secondary.getType().isLiquid() || primary.getType().isLiquid()) {
            return false;
        }
        return secondary.getLiquidState().isSource() ? primary.canContainLiquidSource() : primary.canContainFlowingLiquid();
    }

    /**
     * The layers after {@code state} is put in {@code layer}, or null when the position cannot
     * hold it. A new primary block keeps the liquid it can hold and drops any other; a liquid put
     * beside air takes the primary layer.
     */
    public static @Nullable BlockLayers resolveReplacement(BlockLayers layers, BlockLayer layer, BlockState state) {
        if (layer == BlockLayer.SECONDARY) {
            if (state != BlockStates.AIR && layers.primary() == BlockStates.AIR) {
                return state.getType().isLiquid() ? new BlockLayers(state, BlockStates.AIR) : null;
            }
            return canCoexist(layers.primary(), state) ? new BlockLayers(layers.primary(), state) : null;
        }
        BlockState content = layers.secondary() == BlockStates.AIR && layers.primary().getType().isLiquid()
                ? layers.primary() : layers.secondary();
        if (state == BlockStates.AIR && content.getType().isLiquid()) {
            return new BlockLayers(content, BlockStates.AIR);
        }
        return new BlockLayers(state, canCoexist(state, content) ? content : BlockStates.AIR);
    }
}
