/*
 * Handlers for banner blocks. Placement picks a supporting side and turns it into a standing
 * banner (support below) or a wall banner facing away from its wall. Survival and neighbour checks
 * work the support side back out from the state's type and facing. Adding the block creates a
 * banner block entity if none exists, and loot and pick-block build their item from that entity,
 * falling back to the default handlers when it is absent.
 */
package org.dravavex.server.block.component;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.blockentity.BannerBlockEntity;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * Behaviour shared between the standing and wall banner blocks.
 */
@UtilityClass
public class BannerBlockHandlers {

    /**
     * Places against the clicked support when it can hold a banner; otherwise the remaining sides
     * are tried, those nearest the player's view first.
     */
    public final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPos) ->
            resolvePlacement(state, block, player, face.getOpposite());

    /**
     * Survives only while the block on the support side reports itself as a solid support for its
     * current state.
     */
    public final SurviveBlockHandler CAN_SURVIVE = block -> hasSupport(block, supportSide(block.getState()));

    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        Direction support = supportSide(block.getState());
        // Only an update from the supporting neighbour can detach the banner, so changes on other
        // sides skip the support check entirely.
        if (neighbor.getPosition().equals(support.relative(block.getPosition())) && !CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), null, null, true);
        }
    };

    public final ComplexBlockHandler ON_ADDED = block -> {
        // An entity already present at this position is kept rather than replaced.
        if (block.getLevel().getBlockEntity(block.getPosition()) == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.BANNER, block);
        }
    };

    /**
     * Drops the item built from the banner's block entity, falling back to the default loot.
     */
    public final BlockLootHandler GET_LOOT = (block, context) -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity instanceof BannerBlockEntity banner) {
            // Loot and pick-block use the same entity-built item and differ only in the flag
            // passed to asItem.
            return List.of(banner.asItem(true));
        }
        return DefaultBlockHandlers.GET_LOOT.execute(block, context);
    };

    public final PickBlockHandler GET_PICK_BLOCK = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity instanceof BannerBlockEntity banner) {
            return banner.asItem(false);
        }
        return DefaultBlockHandlers.GET_PICK_BLOCK.execute(block);
    };

    /**
     * clickedSupport is the side of the block that was clicked on: clicking the top face of a
     * block gives face UP, so the support is DOWN and a standing banner results. Returns null when
     * no side other than up offers support.
     */
    private @Nullable BlockState resolvePlacement(BlockState state, Block block, @Nullable Player player, Direction clickedSupport) {
        // UP is never a valid support, so a ceiling click always falls through to the ordered
        // search below.
        if (clickedSupport != Direction.UP && hasSupport(block, clickedSupport)) {
            return stateForSupport(state, player, clickedSupport);
        }

        Direction[] supports = Direction.values();
        if (player != null) {
            // Try supports nearest the facing first, so fallback placements follow the player's view.
            Vector3f look = player.getDirectionVector();
            // Sorts by descending dot product, so the sides most aligned with the view come first:
            // looking straight down, look is (0,-1,0), DOWN scores 1 and sorts first, and UP
            // scores -1 and sorts last.
            Arrays.sort(supports, Comparator.comparingDouble(side -> -look.dot(side.getUnitVector().toFloat())));
        }
        for (Direction support : supports) {
            // The clicked side is skipped because it was already tested above (or is UP).
            if (support != Direction.UP && support != clickedSupport && hasSupport(block, support)) {
                return stateForSupport(state, player, support);
            }
        }
        return null;
    }

    private BlockState stateForSupport(BlockState state, @Nullable Player player, Direction support) {
        if (support == Direction.DOWN) {
            BlockState standing = BlockTypes.STANDING_BANNER.getDefaultState().copyTraits(state);
            if (player == null) {
                return standing;
            }

            // Sixteen rotation steps of 22.5 degrees, taken from the player's yaw.
            int rotation = Math.round((player.getYaw() + 180) / 22.5f) & 0xf;
            // The step indexes CardinalDirection.values() directly, so the enum needs at least
            // sixteen constants in step order.
            return standing.withTrait(BlockTraits.SIGN_DIRECTION, CardinalDirection.values()[rotation]);
        }

        // The wall banner faces away from its support: a support to the NORTH gives
        // FACING_DIRECTION SOUTH. Unlike the standing case, traits of the incoming state are not
        // copied.
        return BlockTypes.WALL_BANNER.getDefaultState()
                .withTrait(BlockTraits.FACING_DIRECTION, support.getOpposite());
    }

    private boolean hasSupport(Block block, Direction support) {
        Block supportingBlock = block.getSide(support);
        return supportingBlock.requireComponent(BlockComponents.IS_SOLID_SUPPORT)
                .execute(supportingBlock.getState());
    }

    /**
     * Inverse of stateForSupport: wall banners lean on the side behind their facing, and every
     * other type rests on the block below.
     */
    private Direction supportSide(BlockState state) {
        return state.getType() == BlockTypes.WALL_BANNER
                ? state.ensureTrait(BlockTraits.FACING_DIRECTION).getOpposite()
                : Direction.DOWN;
    }
}
