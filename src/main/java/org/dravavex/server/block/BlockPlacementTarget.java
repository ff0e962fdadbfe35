/*
 * Decides which block a placement lands in and which face it counts as placed against, or returns
 * null when neither candidate accepts it. Scaffolding is handed to its own handler. A clicked half
 * slab of the same type takes the placement only when the click is on its empty half. Otherwise a
 * matching half slab next to it is used, then a replaceable clicked block, then a replaceable
 * adjacent block.
 */
package org.dravavex.server.block;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockPlacementContext;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.SlabSlot;
import org.dravavex.server.block.component.ScaffoldingBlockHandlers;

/**
 * Resolves which block receives a placement and the face it is placed against.
 */
public record BlockPlacementTarget(Block block, Direction placementFace) {

    public static @Nullable BlockPlacementTarget resolve(BlockState placement, Block adjacent, BlockPlacementContext context) {
        Block clicked = context.clickedBlock();
        if (placement.getType() == BlockTypes.SCAFFOLDING) {
            return ScaffoldingBlockHandlers.resolvePlacement(placement, adjacent, context);
        }

        // If the clicked block is a matching slab that cannot merge, the clicked-block replace
        // check is skipped, and only the adjacent block at the end is tried.
        if (isMatchingSlab(clicked.getState(), placement)) {
            if (canMergeClickedSlab(clicked.getState(), context)) {
                return new BlockPlacementTarget(clicked, context.clickedFace());
            }
        } else {
            if (isMatchingSlab(adjacent.getState(), placement)) {
                return new BlockPlacementTarget(adjacent, context.clickedFace());
            }
            if (canReplace(clicked, placement, context)) {
                // A vine placed into a vine keeps the clicked face.
                if (clicked.getState().getType() == BlockTypes.VINE && placement.getType() == BlockTypes.VINE) {
                    return new BlockPlacementTarget(clicked, context.clickedFace());
                }
                // A replaced block is treated as placed on its upper face, so the clicked face is
                // not carried over.
                return new BlockPlacementTarget(clicked, Direction.UP);
            }
        }
        // Null means neither the clicked nor the adjacent block can take the placement.
        return canReplace(adjacent, placement, context)
                ? new BlockPlacementTarget(adjacent, context.clickedFace()) : null;
    }

    private static boolean isMatchingSlab(BlockState existing, BlockState placement) {
        // Double slabs are excluded because they already fill the whole block and cannot take
        // another half.
        return existing.getType() == placement.getType() && existing.is(BlockTags.SLAB) && !existing.is(BlockTags.DOUBLE_SLAB);
    }

    private static boolean canMergeClickedSlab(BlockState existing, BlockPlacementContext context) {
        SlabSlot slot = existing.ensureTrait(BlockTraits.SLAB_SLOT);
        return switch (context.clickedFace()) {
            case UP -> slot == SlabSlot.BOTTOM;
            case DOWN -> slot == SlabSlot.TOP;
            // On a side face the click height picks the half. A bottom slab clicked at y 0.7 gives
            // true == true and merges into the top half. A top slab clicked at y 0.3 gives false
            // == false and merges into the bottom half.
            default -> (slot == SlabSlot.BOTTOM) == (context.clickPosition().getY() > 0.5f);
        };
    }

    private static boolean canReplace(Block block, BlockState placement, BlockPlacementContext context) {
        // The block's own CAN_BE_REPLACED component decides, given the state being placed and the
        // click context.
        return block.requireComponent(BlockComponents.CAN_BE_REPLACED).execute(block, placement, context);
    }
}
