/*
 * Implements vine behaviour as handler constants for placement, replacement, survival, neighbour
 * updates and random-tick growth. A vine's attached sides are stored as a bitmask in
 * VINE_DIRECTION_BITS, read through faces() and built with bit() and vine(). A face counts as held
 * when the neighbour in that direction has a full sturdy face, or when the vine directly above
 * carries the same face; a vine with no faces survives only under a sturdy ceiling. Every growth
 * path ends in applyGrowth, which fires an event and writes the new state only if nothing
 * cancelled it or changed either block meanwhile.
 */
package org.dravavex.server.block.component;

import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.SupportType;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockGrowEvent;
import org.dravavex.api.event.block.BlockSpreadEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.CloudBlockConnections;
import org.dravavex.server.level.collision.CloudVoxelShapes;

@UtilityClass
public class VineBlockHandlers {
    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * A vine placed into an existing block may replace it only if the face opposite the clicked
     * face can still be added; any other block type replaces it freely.
     */
    public static final ReplaceBlockHandler CAN_BE_REPLACED = (block, placedBlock, context) ->
            placedBlock.getType() != BlockTypes.VINE || canAddFace(block, context.clickedFace().getOpposite());

    /**
     * New bits are OR-ed into the faces already present, so clicking into an existing vine extends
     * it instead of overwriting it.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPos) -> {
        BlockState currentState = block.getState();
        int faces = faces(currentState);
        Direction supportFace = face.getOpposite();
        // Clicking the underside of a sturdy block into a non-vine space gives a faceless vine
        // hanging from that ceiling.
        if (supportFace == Direction.UP && currentState.getType() != BlockTypes.VINE && hasSupport(block, supportFace)) {
            return state.withTrait(BlockTraits.VINE_DIRECTION_BITS, 0);
        }
        if (canAddFace(block, supportFace)) {
            return state.withTrait(BlockTraits.VINE_DIRECTION_BITS, faces | bit(supportFace));
        }
        // Fallback when the clicked side cannot hold a vine: the first qualifying horizontal
        // direction, in Plane.HORIZONTAL order, is used, and null is returned if none qualifies.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (canAddFace(block, direction)) {
                return state.withTrait(BlockTraits.VINE_DIRECTION_BITS, faces | bit(direction));
            }
        }
        return null;
    };

    /**
     * Uses supportedFaces rather than the stored bits, so a vine whose faces all lost support
     * still survives under a sturdy ceiling.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block ->
            supportedFaces(block) != 0 || hasSupport(block, Direction.UP);

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighborPos) -> {
        BlockState state = block.getState();
        int actualFaces = supportedFaces(block);
        // Breaks the vine when neither a face nor a ceiling holds it; otherwise the unsupported
        // bits are cleared, writing only when the result differs from the stored bits.
        if (actualFaces == 0 && !hasSupport(block, Direction.UP)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        } else if (actualFaces != faces(state)) {
            block.set(state.withTrait(BlockTraits.VINE_DIRECTION_BITS, actualFaces));
        }
    };

    public static final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        // Only one random tick in four goes on to try growing.
        if (random.nextInt(4) != 0) {
            return;
        }

        Direction direction = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
        int faces = faces(block.getState());
        // An uncovered horizontal direction tries sideways growth; a covered horizontal direction
        // or DOWN grows downward; UP does nothing under a sturdy ceiling, grows upward into empty
        // space, and otherwise also grows downward.
        if (direction.getAxis().isHorizontal() && (faces & bit(direction)) == 0) {
            spreadSideways(block, direction, faces, random);
        } else if (direction != Direction.UP || !hasSupport(block, Direction.UP)) {
            if (direction == Direction.UP && isEmpty(block.getSide(Direction.UP))) {
                spreadUpwards(block, faces, random);
            } else {
                spreadDownwards(block, faces, random);
            }
        }
    };

    /**
     * Empty means inside the level's height range, air, and with no liquid, so vines never grow
     * into other blocks or out of the world.
     */
    public static boolean isEmpty(Block block) {
        int y = block.getPosition().getY();
        Level level = block.getLevel();
        return y >= level.getMinHeight() && y < level.getMaxHeight() && block.getState().getType() == BlockTypes.AIR && block.getLiquid().isEmpty();
    }

    /**
     * Skips unloaded target positions, so growth never reaches into unloaded chunks.
     */
    public static void spread(Block source, Block target, BlockState spreadState) {
        if (source.getLevel().getLoadedBlock(target.getPosition()) != null) {
            applyGrowth(source, target, new BlockSpreadEvent(target, source, spreadState));
        }
    }

    /**
     * Tries in order: adding the face to this vine when the neighbour is solid, continuing along a
     * wall into the empty neighbour, wrapping round the wall's outer corner, and rarely hanging
     * from a ceiling; the first match ends the attempt.
     */
    private static void spreadSideways(Block block, Direction direction, int faces, RandomGenerator random) {
        Block side = loadedNeighbor(block, direction);
        if (side == null || exceedsSpreadLimit(block)) {
            return;
        }
        if (!isEmpty(side)) {
            if (hasSupport(block, direction)) {
                applyGrowth(block, block, new BlockGrowEvent(block, vine(faces | bit(direction))));
            }
            return;
        }

        Direction left = direction.rotateClockwise();
        Direction right = direction.rotateCounterClockwise();
        for (Direction sideFace : new Direction[]{left, right}) {
            // The vine must already cover this perpendicular face, and that wall must continue
            // beside the empty neighbour, so the vine keeps climbing the same wall.
            if ((faces & bit(sideFace)) != 0 && hasSupport(side, sideFace)) {
                spread(block, side, vine(bit(sideFace)));
                return;
            }
        }

        // Wrap around an outer corner
        for (Direction sideFace : new Direction[]{left, right}) {
            // corner is diagonal to the vine; stepping back opposite from it reaches the block's
            // sideFace neighbour, the wall the vine clings to, so the new vine hangs on that
            // wall's far side.
            Block corner = loadedNeighbor(side, sideFace);
            Direction opposite = direction.getOpposite();
            if ((faces & bit(sideFace)) != 0 && corner != null && isEmpty(corner) && hasSupport(corner, opposite)) {
                spread(block, corner, vine(bit(opposite)));
                return;
            }
        }

        // A 5% chance to start a faceless vine beside this one under a sturdy ceiling.
        if (random.nextFloat() < 0.05F && hasSupport(side, Direction.UP)) {
            spread(block, side, vine(0));
        }
    }

    private static void spreadUpwards(Block block, int faces, RandomGenerator random) {
        if (exceedsSpreadLimit(block)) {
            return;
        }
        Block above = block.getSide(Direction.UP);
        int spreadFaces = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Each existing horizontal face is copied upward with 50% probability, and only where
            // the block above is supported on that side.
            if ((faces & bit(side)) != 0 && random.nextBoolean() && hasSupport(above, side)) {
                spreadFaces |= bit(side);
            }
        }
        if (spreadFaces != 0) {
            spread(block, above, vine(spreadFaces));
        }
    }

    private static void spreadDownwards(Block block, int faces, RandomGenerator random) {
        Block below = block.getSide(Direction.DOWN);
        BlockState state = below.getState();
        if (!isEmpty(below) && state.getType() != BlockTypes.VINE) {
            return;
        }
        int existingFaces = faces(state);
        // & binds tighter than |, so a random 4-bit mask picks a subset of this vine's faces to
        // add to those below; e.g. faces 0b0101 with mask 0b0110 give 0b0100, and with air below
        // (0) the vine spreads with that one face; a mask adding nothing new fires no event.
        int spreadFaces = existingFaces | faces & random.nextInt(16);
        if (spreadFaces != existingFaces) {
            spread(block, below, vine(spreadFaces));
        }
    }

    /**
     * True once more than four vines, including the centre position, lie in the box x and z ±4, y
     * ±1 clipped to the level height; only loaded chunks are scanned, so vines in unloaded ones
     * are not counted.
     */
    private static boolean exceedsSpreadLimit(Block block) {
        Vector3i center = block.getPosition();
        Level level = block.getLevel();
        int minX = center.getX() - 4;
        int maxX = center.getX() + 4;
        int minZ = center.getZ() - 4;
        int maxZ = center.getZ() + 4;
        int minY = Math.max(level.getMinHeight(), center.getY() - 1);
        int maxY = Math.min(level.getMaxHeight() - 1, center.getY() + 1);
        int count = 0;
        // Walks the chunk columns overlapping the box; e.g. centre x 14 spans x 10..18, i.e. chunk
        // columns 0 and 1, clipped to x 10..15 and 16..18.
        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
                Chunk chunk = level.getLoadedChunk(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }

                int localMinX = Math.max(minX, chunkX << 4);
                int localMaxX = Math.min(maxX, (chunkX << 4) + 15);
                int localMinZ = Math.max(minZ, chunkZ << 4);
                int localMaxZ = Math.min(maxZ, (chunkZ << 4) + 15);
                for (int x = localMinX; x <= localMaxX; x++) {
                    for (int z = localMinZ; z <= localMaxZ; z++) {
                        for (int y = minY; y <= maxY; y++) {
                            if (chunk.getBlockState(x & 0xF, y, z & 0xF).getType() == BlockTypes.VINE && ++count > 4) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both states are captured before firing so that a listener changing the source or target,
     * compared by reference, aborts the growth; the state written is the one the event holds after
     * firing.
     */
    private static void applyGrowth(Block source, Block target, BlockGrowEvent event) {
        BlockState previous = target.getState();
        BlockState sourcePrevious = source.getState();
        target.getLevel().getServer().getEventManager().fire(event);
        if (event.cancellation().isCancelled() || source.getLevel().getBlockState(source.getPosition()) != sourcePrevious
                || target.getLevel().getBlockState(target.getPosition()) != previous) {
            return;
        }
        target.set(event.getNewState());
    }

    /**
     * Only horizontal faces not yet set qualify, each needing either a sturdy neighbour or the
     * same face on the vine above.
     */
    private static boolean canAddFace(Block block, Direction direction) {
        return direction.getAxis().isHorizontal() && (faces(block.getState()) & bit(direction)) == 0
                && (hasSupport(block, direction) || (inheritedFaces(block) & bit(direction)) != 0);
    }

    private static int supportedFaces(Block block) {
        int faces = faces(block.getState());
        // Faces shared with the vine above are kept without a wall, which lets vines hang down
        // below a supported one.
        int actualFaces = faces & inheritedFaces(block);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            int bit = bit(direction);
            if ((faces & bit) != 0 && hasSupport(block, direction)) {
                actualFaces |= bit;
            }
        }
        return actualFaces;
    }

    private static int inheritedFaces(Block block) {
        return faces(block.getSide(Direction.UP).getState());
    }

    /**
     * An unloaded neighbour counts as no support; otherwise either a sturdy full face or a full
     * collision face shape on the side touching the vine suffices.
     */
    private static boolean hasSupport(Block block, Direction direction) {
        Block support = loadedNeighbor(block, direction);
        if (support == null) {
            return false;
        }
        Direction face = direction.getOpposite();
        return support.isFaceSturdy(face, SupportType.FULL) || CloudVoxelShapes.isFullBlock(support.getCollisionShape(CollisionContext.empty()).getFaceShape(face));
    }

    private static @Nullable Block loadedNeighbor(Block block, Direction direction) {
        return block.getLevel().getLoadedBlock(direction.relative(block.getPosition()));
    }

    /**
     * Directions absent from VINE_BITS map to 0, so OR-ing them adds nothing and tests against
     * them never match.
     */
    private static int bit(Direction direction) {
        return CloudBlockConnections.VINE_BITS.getOrDefault(direction, 0);
    }

    /**
     * Non-vine states, air included, read as no faces, letting callers merge into an existing vine
     * or empty space alike.
     */
    private static int faces(BlockState state) {
        return state.getType() == BlockTypes.VINE ? state.ensureTrait(BlockTraits.VINE_DIRECTION_BITS) : 0;
    }

    private static BlockState vine(int faces) {
        return BlockStates.VINE.withTrait(BlockTraits.VINE_DIRECTION_BITS, faces);
    }
}
