/*
 * Light-occlusion shapes for several blocks, as voxel boxes inside the unit cube. Fixed shapes are
 * built directly. Stairs and shelves are assembled at runtime into a flat float list, six values
 * per box, which packedShape turns into a shape. Stairs place a half-height slab plus up to four
 * quarter-block steps, chosen from the facing and the stair shape. Shelves rotate one north-facing
 * template to the stored cardinal direction.
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.LightOcclusionShapeHandler;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.api.util.data.StairShape;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * Block shapes used by light occlusion.
 */
@UtilityClass
public class LightOcclusionBlockHandlers {

    /**
     * Uses the block's own outline shape unchanged.
     */
    public static final LightOcclusionShapeHandler OUTLINE = BlockState::getOutlineShape;

    public static final LightOcclusionShapeHandler STAIRS = LightOcclusionBlockHandlers::stairs;

    public static final LightOcclusionShapeHandler SHELF = LightOcclusionBlockHandlers::shelf;

    /**
     * A full-width plate 0.125 high, plus a centred post spanning 0.25 to 0.75 on x and z and
     * rising to 0.875.
     */
    public static final LightOcclusionShapeHandler LECTERN = state -> CloudVoxelShapes.fromBoxes(
            0, 0, 0, 1, 0.125f, 1,
            0.25f, 0.125f, 0.25f, 0.75f, 0.875f, 0.75f
    );

    public static final LightOcclusionShapeHandler END_PORTAL_FRAME = state -> {
        // With an eye, a centred box from 0.25 to 0.75 rises above the 0.8125-high frame to full
        // height.
        if (state.<Boolean>ensureTrait(BlockTraits.HAS_END_PORTAL_EYE)) {
            return CloudVoxelShapes.fromBoxes(
                    0, 0, 0, 1, 0.8125f, 1,
                    0.25f, 0.8125f, 0.25f, 0.75f, 1, 0.75f
            );
        }
        return CloudVoxelShapes.box(0, 0, 0, 1, 0.8125f, 1);
    };

    private static VoxelShape stairs(BlockState state) {
        Direction facing = state.ensureTrait(BlockTraits.DIRECTION);
        StairShape shape = state.ensureTrait(BlockTraits.STAIR_SHAPE);
        boolean upsideDown = state.ensureTrait(BlockTraits.IS_UPSIDE_DOWN);

        // Upside-down stairs swap halves: the slab fills the top and the steps fill the bottom.
        float baseMinY = upsideDown ? 0.5f : 0.0f;
        float baseMaxY = upsideDown ? 1.0f : 0.5f;
        float stepMinY = upsideDown ? 0.0f : 0.5f;
        float stepMaxY = upsideDown ? 0.5f : 1.0f;

        List<Float> boxes = new ArrayList<>();
        addBox(boxes, 0, baseMinY, 0, 1, baseMaxY, 1);

        // Left shapes take the counter-clockwise neighbour of the facing as the side half; all
        // other shapes take the clockwise one. STRAIGHT ignores the side.
        Direction side = switch (shape) {
            case INNER_LEFT, OUTER_LEFT -> facing.rotateCounterClockwise();
            default -> facing.rotateClockwise();
        };

        // x and z index the four quarter columns of the step layer. Each occupied quarter adds a
        // box half a block wide.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                boolean forward = inHalf(facing, x, z);
                boolean lateral = inHalf(side, x, z);
                // STRAIGHT fills the facing half (two quarters). Inner shapes fill the union of
                // the facing and side halves (three quarters when the side is perpendicular).
                // Outer shapes fill their overlap (one quarter). For example, facing NORTH with
                // STRAIGHT fills the two quarters with z == 0.
                boolean occupied = switch (shape) {
                    case STRAIGHT -> forward;
                    case INNER_LEFT, INNER_RIGHT -> forward || lateral;
                    case OUTER_LEFT, OUTER_RIGHT -> forward && lateral;
                };
                if (occupied) {
                    addBox(
                            boxes,
                            x * 0.5f,
                            stepMinY,
                            z * 0.5f,
                            (x + 1) * 0.5f,
                            stepMaxY,
                            (z + 1) * 0.5f
                    );
                }
            }
        }

        return packedShape(boxes);
    }

    /**
     * Tells whether quarter (x, z) lies in the half of the block toward the given direction.
     * Vertical directions throw.
     */
    private static boolean inHalf(Direction direction, int x, int z) {
        return switch (direction) {
            case NORTH -> z == 0;
            case SOUTH -> z == 1;
            case WEST -> x == 0;
            case EAST -> x == 1;
            default -> throw new IllegalArgumentException("Stairs must face horizontally");
        };
    }

    private static VoxelShape shelf(BlockState state) {
        Direction facing = state.ensureTrait(BlockTraits.CARDINAL_DIRECTION).toDirection();
        // North-facing template: a top strip, a full-height back panel against z = 1, and a bottom
        // strip.
        VoxelShape north = CloudVoxelShapes.fromBoxes(
                0, 0.75f, 0.6875f, 1, 1, 0.8125f,
                0, 0, 0.8125f, 1, 1, 1,
                0, 0, 0.6875f, 1, 0.25f, 0.8125f
        );

        List<Float> boxes = new ArrayList<>();
        north.forEachBox((minX, minY, minZ, maxX, maxY, maxZ) -> {
            switch (facing) {
                case NORTH -> addBox(boxes, minX, minY, minZ, maxX, maxY, maxZ);
                // Each rotation writes mirrored coordinates as 1 minus the old maximum and 1 minus
                // the old minimum, which keeps min below max. SOUTH mirrors x and z, so the back
                // panel from z 0.8125 to 1 moves to z 0 to 0.1875.
                case SOUTH -> addBox(boxes, 1 - maxX, minY, 1 - maxZ, 1 - minX, maxY, 1 - minZ);
                // WEST maps z to x and x to 1 - z, moving the back panel to x 0.8125 to 1. EAST
                // puts it at x 0 to 0.1875.
                case WEST -> addBox(boxes, minZ, minY, 1 - maxX, maxZ, maxY, 1 - minX);
                case EAST -> addBox(boxes, 1 - maxZ, minY, minX, 1 - minZ, maxY, maxX);
                default -> throw new IllegalArgumentException("Shelves must face horizontally");
            }
        });
        return packedShape(boxes);
    }

    /**
     * Appends one box in the minX, minY, minZ, maxX, maxY, maxZ order that the fixed fromBoxes
     * calls use.
     */
    private static void addBox(List<Float> boxes, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        boxes.add(minX);
        boxes.add(minY);
        boxes.add(minZ);
        boxes.add(maxX);
        boxes.add(maxY);
        boxes.add(maxZ);
    }

    /**
     * Unboxes the list into the float array that fromBoxes takes. An empty list gives an empty
     * array.
     */
    private static VoxelShape packedShape(List<Float> boxes) {
        float[] packed = new float[boxes.size()];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = boxes.get(i);
        }
        return CloudVoxelShapes.fromBoxes(packed);
    }
}
