/*
 * Drives redstone wire through handler constants that the block type invokes. Placement, use and
 * update derive the four horizontal connection traits through resolveConnections, which asks
 * connectingSide once per side. Update runs when the wire is added, when a neighbour changes or
 * when a redstone update arrives. It breaks the wire if its base is gone, re-resolves the shape as
 * far as the change requires and recomputes calculateTargetStrength. It writes the state only when
 * something changed, then notifies the wire's position and its six neighbours. Signal queries read
 * the stored strength but filter horizontal faces through a freshly resolved shape.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.block.trait.EnumBlockTrait;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.api.player.Ability;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.RedstoneSide;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.block.util.RedstoneSignals;

/**
 * Redstone wire handlers: connection shape resolution and signal strength.
 */
@UtilityClass
public class RedstoneWireBlockHandlers {

    /**
     * An isolated wire placed here resolves to a cross. Starting from all SIDE means the dot
     * shortcut in resolveConnections never applies, so four empty sides are all filled back in.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPosition) ->
            resolveConnections(block.getLevel(), block.getPosition(), withAllConnections(state, RedstoneSide.SIDE));

    /**
     * Tests the block directly below the wire with the same rule connectingSide uses for wire
     * climbing a neighbour.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block ->
            canSurviveOn(block.getLevel(), Direction.DOWN.relative(block.getPosition()));

    /**
     * directionTo gives null for a non-adjacent neighbour, which update treats like a redstone
     * update: only the strength is recomputed.
     */
    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) ->
            update(block, directionTo(block.getPosition(), neighbor.getPosition()));

    /**
     * A null direction leaves the connection shape as stored and only recalculates strength.
     */
    public static final ComplexBlockHandler ON_REDSTONE_UPDATE = block -> update(block, null);

    public static final ComplexBlockHandler ON_ADDED = block -> {
        update(block, null);
        // Notification happens even when update wrote nothing or returned early, so blocks around
        // a new wire always hear of it.
        notifyNeighbors(block.getLevel(), block.getPosition());
    };

    public static final ComplexBlockHandler ON_REMOVE = block ->
            notifyNeighbors(block.getLevel(), block.getPosition());

    /**
     * Never emits upwards; horizontal faces only emit while the wire connects towards them.
     */
    public static final RedstoneSignalHandler GET_REDSTONE_SIGNAL = (block, face) -> {
        if (face == Direction.UP) {
            return 0;
        }
        int power = block.getState().ensureTrait(BlockTraits.REDSTONE_SIGNAL);
        // The full strength is emitted downwards whatever the shape, and a zero strength needs no
        // shape check.
        if (power == 0 || face == Direction.DOWN) {
            return power;
        }
        // The shape is resolved afresh from the world rather than read from the stored traits. For
        // example, a wire resolving to a north–south line with power 5 returns 5 for NORTH and
        // SOUTH and 0 for EAST and WEST.
        BlockState connected = resolveConnections(block.getLevel(), block.getPosition(), block.getState());
        return isConnected(connected, face) ? power : 0;
    };

    /**
     * Wire gives the same value for direct and indirect signal queries.
     */
    public static final RedstoneSignalHandler GET_DIRECT_REDSTONE_SIGNAL = GET_REDSTONE_SIGNAL;

    /**
     * Toggles a dot or cross wire towards the other shape, if its surroundings allow the change; only
     * a player who may build does.
     */
    public static final UseBlockHandler USE = (block, player, direction, item) -> {
        if (player == null || !player.getAbilities().get(Ability.BUILD)) {
            return false;
        }
        // Re-reads the block so the dot and cross checks see the current state rather than the one
        // the handler was given.
        Block current = block.refresh();
        BlockState state = current.getState();
        if (state.getType() != BlockTypes.REDSTONE_WIRE || (!isCross(state) && !isDot(state))) {
            return false;
        }
        // A cross proposes a dot and a dot proposes a cross, and the resolve decides. With no
        // neighbours, a cross becomes a dot and a dot becomes a cross. A cross with one northern
        // neighbour becomes a north–south line. A cross with all four sides connected resolves
        // back to itself.
        BlockState proposed = withAllConnections(state, isCross(state) ? RedstoneSide.NONE : RedstoneSide.SIDE);
        BlockState resolved = resolveConnections(current.getLevel(), current.getPosition(), proposed);
        // States are compared by identity; an unchanged result means the surroundings force the
        // current shape, so the use is not consumed.
        if (resolved == state) {
            return false;
        }
        current.getLevel().setBlockState(current.getPosition(), resolved, false, false);
        notifyNeighbors(current.getLevel(), current.getPosition());
        return true;
    };

    /**
     * Rebuilds only the four connection traits of state from the world at position. Each side
     * comes from connectingSide, with upward connections barred while the block above conducts. A
     * dot whose sides all resolve to NONE stays a dot. Otherwise every unconnected side whose
     * perpendicular pair is empty gets SIDE: a single north connection yields north and south
     * connected with east and west NONE, and no connections at all yield a cross.
     */
    public static BlockState resolveConnections(Level level, Vector3i position, BlockState state) {
        boolean wasDot = isDot(state);
        BlockState resolved = withAllConnections(state, RedstoneSide.NONE);
        boolean canConnectUp = !conducts(level, Direction.UP.relative(position));
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            resolved = resolved.withTrait(connectionTrait(direction), connectingSide(level, position, direction, canConnectUp));
        }
        if (wasDot && isDot(resolved)) {
            return resolved;
        }

        boolean northSouthEmpty = !isConnected(resolved, Direction.NORTH) && !isConnected(resolved, Direction.SOUTH);
        boolean eastWestEmpty = !isConnected(resolved, Direction.EAST) && !isConnected(resolved, Direction.WEST);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // East and west (X axis) look at the north–south pair, and north and south look at the
            // east–west pair.
            boolean perpendicularEmpty = direction.getAxis() == Direction.Axis.X ? northSouthEmpty : eastWestEmpty;
            if (!isConnected(resolved, direction) && perpendicularEmpty) {
                resolved = resolved.withTrait(connectionTrait(direction), RedstoneSide.SIDE);
            }
        }
        return resolved;
    }

    /**
     * The external signal, or the strongest neighbouring wire signal (same level, one up over a
     * conductor, or one down past a non-conductor) reduced by one, whichever is higher.
     */
    public static int calculateTargetStrength(Block block) {
        int external = RedstoneSignals.getExternalSignal(block);
        // A neighbouring wire contributes at most its own strength minus one, so an external 15
        // cannot be beaten by wire strengths in the 0 to 15 range, and the neighbour scan is
        // skipped.
        if (external == 15) {
            return external;
        }
        Level level = block.getLevel();
        Vector3i position = block.getPosition();
        // Wire above a conducting neighbour only counts while the block over this wire does not
        // conduct, matching the UP rule in connectingSide.
        boolean canConnectUp = !conducts(level, Direction.UP.relative(position));
        int incoming = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Vector3i neighbor = direction.relative(position);
            incoming = Math.max(incoming, wirePower(level, neighbor));
            // A conducting neighbour blocks the downward path; a non-conducting one opens it.
            if (conducts(level, neighbor)) {
                if (canConnectUp) {
                    incoming = Math.max(incoming, wirePower(level, Direction.UP.relative(neighbor)));
                }
                continue;
            }
            incoming = Math.max(incoming, wirePower(level, Direction.DOWN.relative(neighbor)));
        }
        // For example, external 3 and a strongest neighbour wire of 10 give 9. With no wire
        // neighbours, incoming 0 is clamped so the result is the external value, never negative.
        return Math.max(external, Math.max(0, incoming - 1));
    }

    /**
     * Maps a horizontal direction to its connection trait; UP or DOWN throws
     * IllegalArgumentException.
     */
    public static EnumBlockTrait<RedstoneSide> connectionTrait(Direction direction) {
        return switch (direction) {
            case NORTH -> BlockTraits.REDSTONE_NORTH;
            case EAST -> BlockTraits.REDSTONE_EAST;
            case SOUTH -> BlockTraits.REDSTONE_SOUTH;
            case WEST -> BlockTraits.REDSTONE_WEST;
            default -> throw new IllegalArgumentException("Wire connections require a horizontal direction: " + direction);
        };
    }

    /**
     * Works on a refreshed block and returns early when the position no longer holds wire.
     */
    private static void update(Block block, @Nullable Direction changedDirection) {
        Block current = block.refresh();
        BlockState state = current.getState();
        if (state.getType() != BlockTypes.REDSTONE_WIRE) {
            return;
        }
        Level level = current.getLevel();
        Vector3i position = current.getPosition();
        // Unsupported wire is broken instead of updated, and no state is written afterwards.
        if (!CAN_SURVIVE.execute(current)) {
            level.breakBlock(position, ItemStack.EMPTY, null, true);
            return;
        }
        // A change above re-resolves every side. A horizontal change only updates that side while its
        // connected state stays the same and the wire is no cross; otherwise the shape is resolved anew.
        BlockState resolved = state;
        if (changedDirection == Direction.UP) {
            resolved = resolveConnections(level, position, state);
        } else if (changedDirection != null && changedDirection != Direction.DOWN) {
            RedstoneSide side = connectingSide(level, position, changedDirection,
                    !conducts(level, Direction.UP.relative(position)));
            // For example, a side changing from SIDE to UP keeps the rest of the shape. A side
            // gaining or losing its connection, or any change beside a cross, re-resolves the
            // whole shape from all SIDE.
            resolved = (side != RedstoneSide.NONE) == isConnected(state, changedDirection) && !isCross(state)
                    ? state.withTrait(connectionTrait(changedDirection), side)
                    : resolveConnections(level, position, withAllConnections(state, RedstoneSide.SIDE));
        }
        // Strength is recalculated on every path, including null and DOWN changes, which keep the
        // shape as stored.
        resolved = resolved.withTrait(BlockTraits.REDSTONE_SIGNAL, calculateTargetStrength(current));
        // The write is skipped when nothing changed or the position no longer holds the state read
        // above, so a newer state is not overwritten; neighbours are notified only after an actual
        // write.
        if (resolved != state && level.getBlockState(position) == state) {
            level.setBlockState(position, resolved, false, false);
            notifyNeighbors(level, position);
        }
    }

    /**
     * How the wire connects towards a horizontal neighbour: up its side, along it, down from it, or not at all.
     */
    private static RedstoneSide connectingSide(
            Level level,
            Vector3i position,
            Direction direction,
            boolean canConnectUp
    ) {
        Vector3i neighborPosition = direction.relative(position);
        BlockState neighbor = level.getBlockState(neighborPosition);
        // Climbing needs no conductor over this wire, a neighbour that is a trapdoor or could
        // itself hold wire, and something above the neighbour that connects. UP is reported only
        // when the neighbour's face towards this wire is sturdy; otherwise the connection still
        // counts as SIDE.
        if (canConnectUp
                && (neighbor.is(BlockTags.TRAPDOOR) || canSurviveOn(level, neighborPosition))
                && connectsTo(level, Direction.UP.relative(neighborPosition), null)) {
            return BlockSupport.isFaceSturdy(level, neighborPosition, direction.getOpposite())
                    ? RedstoneSide.UP
                    : RedstoneSide.SIDE;
        }
        // Direct connection: the neighbour is asked with the direction pointing from this wire
        // towards it.
        if (connectsTo(level, neighborPosition, direction)) {
            return RedstoneSide.SIDE;
        }
        // Descending: a conducting neighbour cuts the diagonal path down to wire below it.
        return !conducts(level, neighborPosition) && connectsTo(level, Direction.DOWN.relative(neighborPosition), null)
                ? RedstoneSide.SIDE
                : RedstoneSide.NONE;
    }

    /**
     * The diagonal lookups pass a null direction; the direct lookup passes the horizontal one.
     */
    private static boolean connectsTo(Level level, Vector3i position, @Nullable Direction direction) {
        Block block = level.getBlock(position);
        return block.requireComponent(BlockComponents.CONNECTS_TO_REDSTONE_WIRE).execute(block, direction);
    }

    /**
     * Wire rests on hoppers or on any block with a sturdy top face.
     */
    private static boolean canSurviveOn(Level level, Vector3i position) {
        return level.getBlockState(position).getType() == BlockTypes.HOPPER
                || BlockSupport.isFaceSturdy(level, position, Direction.UP);
    }

    private static boolean conducts(Level level, Vector3i position) {
        // Unloaded positions count as non-conducting.
        Block block = level.getLoadedBlock(position);
        return block != null
                && block.requireComponent(BlockComponents.CONDUCTS_REDSTONE).execute(block.getState());
    }

    private static int wirePower(Level level, Vector3i position) {
        // Unloaded positions and non-wire blocks read as strength 0.
        Block block = level.getLoadedBlock(position);
        return block != null && block.getState().getType() == BlockTypes.REDSTONE_WIRE
                ? block.getState().ensureTrait(BlockTraits.REDSTONE_SIGNAL) : 0;
    }

    private static BlockState withAllConnections(BlockState state, RedstoneSide side) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            state = state.withTrait(connectionTrait(direction), side);
        }
        return state;
    }

    private static boolean isConnected(BlockState state, Direction direction) {
        return state.ensureTrait(connectionTrait(direction)) != RedstoneSide.NONE;
    }

    private static boolean isDot(BlockState state) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isConnected(state, direction)) {
                return false;
            }
        }
        return true;
    }

    /**
     * UP counts as connected here, since only NONE fails the test.
     */
    private static boolean isCross(BlockState state) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!isConnected(state, direction)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks all six directions and returns null when the positions are not adjacent.
     */
    private static @Nullable Direction directionTo(Vector3i position, Vector3i neighborPosition) {
        for (Direction direction : Direction.values()) {
            if (direction.relative(position).equals(neighborPosition)) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Updates around the wire itself and around each of its six neighbours.
     */
    private static void notifyNeighbors(Level level, Vector3i position) {
        level.updateAround(position);
        for (Direction direction : Direction.values()) {
            level.updateAround(direction.relative(position));
        }
    }
}
