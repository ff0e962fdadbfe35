/*
 * Places a grindstone on a floor, ceiling or wall and keeps it there. Placement turns the clicked
 * face into an ATTACHMENT value and a facing DIRECTION, and supportDirection turns those two
 * traits back into the side that must hold the block up. The survival check rejects a grindstone
 * holding water, and a liquid change that brings water breaks it.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.LiquidChangeBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.AttachmentType;

@UtilityClass
public final class GrindstoneBlockHandlers {

    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPos) -> {
        // A horizontal face becomes the facing directly. On a top or bottom face the block faces
        // opposite the player's horizontal direction, or keeps its existing DIRECTION when there
        // is no player.
        Direction direction = face.getAxis().isHorizontal()
                ? face
                : player == null ? state.ensureTrait(BlockTraits.DIRECTION) : player.getHorizontalDirection().getOpposite();
        AttachmentType attachment = switch (face) {
            case UP -> AttachmentType.STANDING;
            case DOWN -> AttachmentType.HANGING;
            default -> AttachmentType.SIDE;
        };
        return state.withTrait(BlockTraits.ATTACHMENT, attachment).withTrait(BlockTraits.DIRECTION, direction);
    };

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        Direction support = supportDirection(block.getState());
        // Any non-empty collision shape on the supporting side is enough; a full sturdy face is
        // not required.
        return !hasWater(block) && !block.getSide(support).getCollisionShape(CollisionContext.empty()).isEmpty();
    };

    public static final LiquidChangeBlockHandler ON_LIQUID_CHANGED = (block, previousLiquid) -> {
        if (hasWater(block)) {
            // Breaks the grindstone as soon as water occupies its position.
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };

    private static boolean hasWater(Block block) {
        LiquidState liquid = block.getLiquid();
        // Any liquid in the water family counts, not only the WATER type itself.
        return !liquid.isEmpty() && liquid.getType().isSameFamily(LiquidTypes.WATER);
    }

    private static Direction supportDirection(BlockState state) {
        return switch (state.ensureTrait(BlockTraits.ATTACHMENT)) {
            case STANDING -> Direction.DOWN;
            case HANGING -> Direction.UP;
            // A wall or multiple attachment faces away from its support, so the support lies
            // opposite DIRECTION; a grindstone facing north needs the block to its south.
            case SIDE, MULTIPLE -> state.ensureTrait(BlockTraits.DIRECTION).getOpposite();
        };
    }
}
