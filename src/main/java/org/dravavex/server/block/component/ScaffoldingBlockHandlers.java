/*
 * Manages scaffolding: placement targets, survival, collision, and a tick that updates or removes
 * the block according to its support distance. distance derives the value from the block below and
 * the horizontal scaffold neighbours; placement and survival both compute it. ON_TICK stores the
 * distance through withDistance while it is below UNSUPPORTED. Otherwise it fires a fade event,
 * then sets the event's state, starts a fall or breaks the block. Adding the block and any
 * neighbour change run the same scheduled-fall handler, and placement walks up scaffold columns so
 * that clicking one stacks onto its top.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockPlacementContext;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.SupportType;
import org.dravavex.api.block.component.BlockShapeContext;
import org.dravavex.api.block.component.CollisionShapeHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ShapeContextRequirement;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockFadeEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.BlockPlacementTarget;
import org.dravavex.server.level.collision.CloudVoxelShapes;
import org.dravavex.server.player.CloudPlayer;

/**
 * Scaffolding with distance-based stability and falling.
 * <p>
 * Distance is zero on a sturdy base, else the distance of scaffolding directly below, lowered to one
 * more than any horizontal scaffolding neighbour's. At {@link #UNSUPPORTED} the block can no longer stand.
 */
@UtilityClass
public class ScaffoldingBlockHandlers {
    /**
     * Distances below this let the block stand; distance returns this when nothing closer supports
     * the block.
     */
    private static final int UNSUPPORTED = 7;
    // Top slab that entities standing on the scaffolding collide with.
    private static final VoxelShape TOP = CloudVoxelShapes.box(0.0f, 0.875f, 0.0f, 1.0f, 1.0f, 1.0f);

    /**
     * Used only by ON_TICK, for a block that already stored UNSUPPORTED and is still unsupported.
     */
    private static final ComplexBlockHandler START_FALLING = FallingBlockHandlers.startFalling(
            SoundTypes.BLOCK_SCAFFOLDING_FALL,
            SoundTypes.BLOCK_SCAFFOLDING_BREAK,
            0.0f,
            0
    );

    /**
     * The placed state starts with the distance its surroundings give, so a block placed at 7
     * already carries the stability-check flag.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) ->
            withDistance(state, distance(block));

    /**
     * For example, a column on stone reads 0 all the way up, because each block copies the one
     * below. Scaffolds over air reaching sideways from it read 1, 2 and so on; the sixth step out
     * still survives, and the seventh reads 7 and does not.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block -> distance(block) < UNSUPPORTED;

    /**
     * Clicking a scaffold from below, or targeting one, extends its column upwards; otherwise the
     * replaceable target is used if it can stand there or the clicked block is scaffolding.
     */
    public static @Nullable BlockPlacementTarget resolvePlacement(BlockState state, Block adjacent, BlockPlacementContext context) {
        Block clicked = context.clickedBlock();
        Direction face = context.clickedFace();
        boolean clickedScaffold = isScaffolding(clicked);
        // Clicking a scaffold's underside stacks onto the top of its column instead of placing
        // below it.
        if (clickedScaffold && face == Direction.DOWN) {
            return extendColumn(state, clicked, context);
        }
        // A replaceable clicked block is used directly; otherwise the block on the clicked face
        // is.
        Block target = !clickedScaffold && canReplace(clicked, state, context) ? clicked : adjacent;
        if (isScaffolding(target)) {
            return extendColumn(state, target, context);
        }
        // Next to clicked scaffolding the block may go where its distance is 7; elsewhere the
        // target must compute a distance below 7.
        if (canReplace(target, state, context) && (clickedScaffold || CAN_SURVIVE.execute(target))) {
            return new BlockPlacementTarget(target, face);
        }
        return null;
    }

    /**
     * Walks up from the block above scaffold to the first non-scaffolding block and targets it
     * with face UP if it is replaceable. For example, with scaffolds at y 64 to 66, clicking the
     * one at 64 checks 65 and 66 and then targets 67. Returns null on an unloaded block, on a
     * non-replaceable top, or when the column reaches the maximum height.
     */
    private static @Nullable BlockPlacementTarget extendColumn(BlockState state, Block scaffold, BlockPlacementContext context) {
        Level level = scaffold.getLevel();
        Vector3i position = Direction.UP.relative(scaffold.getPosition());
        while (position.getY() < level.getMaxHeight()) {
            Block target = level.getLoadedBlock(position);
            if (target == null) {
                return null;
            }
            if (!isScaffolding(target)) {
                return canReplace(target, state, context) ? new BlockPlacementTarget(target, Direction.UP) : null;
            }
            position = Direction.UP.relative(position);
        }
        return null;
    }

    /**
     * Replaceable means inside the level's height range, not holding liquid of the lava family,
     * and accepted by the block's own CAN_BE_REPLACED component.
     */
    private static boolean canReplace(Block block, BlockState state, BlockPlacementContext context) {
        int y = block.getPosition().getY();
        Level level = block.getLevel();
        return y >= level.getMinHeight()
                && y < level.getMaxHeight()
                && !block.getLiquid().getType().isSameFamily(LiquidTypes.LAVA)
                && block.requireComponent(BlockComponents.CAN_BE_REPLACED).execute(block, state, context);
    }

    private static boolean isScaffolding(Block block) {
        return block.getState().getType() == BlockTypes.SCAFFOLDING;
    }

    public static final ComplexBlockHandler ON_ADDED = FallingBlockHandlers.scheduleFall(1);

    /**
     * A neighbour change re-runs the added handler, whoever the neighbour is.
     */
    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> ON_ADDED.execute(block);

    public static final CollisionShapeHandler GET_COLLISION_SHAPE = new CollisionShapeHandler() {
        @Override
        public VoxelShape execute(BlockState state, BlockShapeContext context, CollisionContext entity) {
            // Placement collision checks, a missing shape context and entity-less queries all see
            // an empty shape.
            if (entity.isPlacement() || context.isEmpty() || !entity.hasEntity()) {
                return CloudVoxelShapes.empty();
            }
            Vector3i position = context.position();
            // A descending player passes through. Otherwise only an entity above the full block
            // cube at this position meets the top slab, and entities beside or below pass through.
            boolean descending = entity.getEntity() instanceof CloudPlayer player
                    && player.isDescendingScaffolding();
            return !descending && entity.isAbove(CloudVoxelShapes.block(), position, false)
                    ? TOP : CloudVoxelShapes.empty();
        }

        @Override
        public ShapeContextRequirement contextRequirement() {
            // Entity context is required because the shape depends on the colliding entity.
            return ShapeContextRequirement.ENTITY;
        }
    };

    public static final TickBlockHandler ON_TICK = (block, random) -> {
        BlockState state = block.getState();
        int distance = distance(block);
        // A supported block rewrites its state only when the stored distance or flag changes.
        if (distance < UNSUPPORTED) {
            BlockState updated = withDistance(state, distance);
            if (updated != state) {
                block.set(updated);
            }
            return;
        }

        // Unsupported: fade into the secondary liquid if there is one, else into air.
        BlockState secondary = block.getSecondaryState();
        BlockState replacement = secondary.getType().isLiquid() ? secondary : BlockStates.AIR;
        BlockFadeEvent event = new BlockFadeEvent(block, replacement);
        Level level = block.getLevel();
        Vector3i position = block.getPosition();
        level.getServer().getEventManager().fire(event);
        // Stops if a listener cancels, or if the block changed while the event fired.
        if (event.cancellation().isCancelled() || level.getBlockState(position) != state) {
            return;
        }

        // A state changed by a listener (compared by identity) is set as is. Otherwise a block
        // that already stored 7 falls, and one whose stored distance was lower is broken in place.
        if (event.getNewState() != replacement) {
            block.set(event.getNewState());
        } else if (state.ensureTrait(BlockTraits.STABILITY) == UNSUPPORTED) {
            START_FALLING.execute(block);
        } else {
            level.breakBlock(position, ItemStack.EMPTY, null, true);
        }
    };

    /**
     * For example, air below and an east scaffold storing 2 give min(7, 3) = 3. A scaffold below
     * storing 4 and a west neighbour storing 1 give 2.
     */
    private static int distance(Block block) {
        Block below = block.getSide(Direction.DOWN);
        BlockState support = below.getState();
        // A non-scaffolding sturdy top is the zero-distance anchor; any other support leaves nearby
        // scaffolding as the only possible lower bound.
        int distance;
        if (support.getType() == BlockTypes.SCAFFOLDING) {
            distance = support.ensureTrait(BlockTraits.STABILITY);
        } else if (below.isFaceSturdy(Direction.UP, SupportType.FULL)) {
            // Returns at once, since 0 is the minimum and no neighbour can lower it.
            return 0;
        } else {
            distance = UNSUPPORTED;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockState neighbor = block.getSide(direction).getState();
            if (neighbor.getType() == BlockTypes.SCAFFOLDING) {
                distance = Math.min(distance, neighbor.ensureTrait(BlockTraits.STABILITY) + 1);
            }
        }
        return distance;
    }

    /**
     * Stores the distance and flags the state once it is unsupported.
     */
    private static BlockState withDistance(BlockState state, int distance) {
        return state.withTrait(BlockTraits.STABILITY, distance)
                .withTrait(BlockTraits.HAS_STABILITY_CHECK, distance == UNSUPPORTED);
    }
}
