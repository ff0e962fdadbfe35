/*
 * Places the held item as a block on top of the block or fluid source a non-spectator player is
 * aiming at. USE and USE_ON both lead into one place method. It casts a ray from eye height along
 * the look direction scaled by five, checks that the player can interact with both the hit block
 * and the block above it, and requires that upper space to hold no liquid before asking the level
 * to place. Every rejected step returns the original stack, while a placement returns the stack
 * the level reports as remaining.
 */
package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.item.component.UseOnHandler;
import org.dravavex.api.level.BlockShapeMode;
import org.dravavex.api.level.FluidCollisionMode;
import org.dravavex.api.level.RayTraceContext;
import org.dravavex.api.util.BlockHitResult;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.block.BlockPlacementResult;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;

/**
 * Use handlers that place the item on top of the block or fluid source the player is looking at.
 */
@UtilityClass
public final class PlaceOnWaterItemHandlers {

    public static final UseHandler USE = PlaceOnWaterItemHandlers::place;
    /**
     * The clicked position, face and click point are ignored, so using the item on a block aims by
     * the player's own look ray exactly as using it in the air does.
     */
    public static final UseOnHandler USE_ON = (item, entity, position, face, click) -> place(item, entity);

    private static ItemStack place(ItemStack item, Entity entity) {
        if (!(entity instanceof CloudPlayer player) || player.isSpectator()) return item;

        CloudLevel level = player.getLevel();
        Vector3f eye = player.getPosition().add(0, player.getEyeHeight(), 0);
        Vector3f end = eye.add(player.getDirectionVector().mul(5));
        // SOURCE_ONLY lets the ray stop on fluid source blocks, which makes a water surface a
        // valid target; any result that is not a BlockHitResult ends the use.
        if (!(level.rayTraceBlocks(new RayTraceContext(
                eye, end, BlockShapeMode.OUTLINE,
                FluidCollisionMode.SOURCE_ONLY,
                CollisionContext.of(player))) instanceof BlockHitResult hit)) return item;
        if (!player.canInteractWithBlock(hit.block().getPosition())) return item;

        // A null block here also ends the use without placing.
        Block target = level.getLoadedBlock(hit.block().getPosition().add(0, 1, 0));
        if (target == null || !player.canInteractWithBlock(target.getPosition()) || !target.getLiquid().isEmpty()) return item;
        // The space above the hit is passed as both the clicked and the placed block, with face UP
        // and a zero click offset.
        BlockPlacementResult placement = level.tryPlaceBlock(target, target, Direction.UP, Vector3f.ZERO, item, player, true);
        // A null result means nothing was placed, so the stack comes back untouched.
        return placement == null ? item : placement.remainingItem();
    }
}
