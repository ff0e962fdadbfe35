package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * Calculates the occupied space of a directionally opened shulker-box assembly.
 */
@UtilityClass
public class ShulkerBoxGeometry {

    /**
     * Returns the local collision shape for a directional open-progress value.
     *
     * @param direction opening direction
     * @param progress normalized open-progress value
     * @return shulker-box collision shape
     */
    public static VoxelShape shape(Direction direction, float progress) {
        // The full block is kept and only the opening side stretches; for example, UP at progress
        // 1 spans y 0 to 1.5.
        var extension = extension(progress);
        return switch (direction) {
            case DOWN -> CloudVoxelShapes.box(0f, -extension, 0f, 1f, 1f, 1f);
            case UP -> CloudVoxelShapes.box(0f, 0f, 0f, 1f, 1f + extension, 1f);
            case NORTH -> CloudVoxelShapes.box(0f, 0f, -extension, 1f, 1f, 1f);
            case SOUTH -> CloudVoxelShapes.box(0f, 0f, 0f, 1f, 1f, 1f + extension);
            case WEST -> CloudVoxelShapes.box(-extension, 0f, 0f, 1f, 1f, 1f);
            case EAST -> CloudVoxelShapes.box(0f, 0f, 0f, 1f + extension, 1f, 1f);
        };
    }

    /**
     * Returns the world-space collision box for the current opening direction and progress.
     *
     * @param position base block position
     * @param direction opening direction
     * @param progress normalized open-progress value
     * @return moving shulker-box collision box
     */
    public static BoundingBox box(Vector3i position, Direction direction, float progress) {
        return shape(direction, progress).bounds().move(position);
    }

    /**
     * Returns the swept lid volume between two open-progress values.
     *
     * @param position base block position
     * @param direction opening direction
     * @param from starting open-progress value
     * @param to ending open-progress value
     * @return space traversed by the moving lid
     */
    public static BoundingBox sweptLid(Vector3i position, Direction direction, float from, float to) {
        // The order of from and to does not matter. These values pass through extension, so they
        // get the same clamp and 0.5 factor as the collision shape.
        var lower = extension(Math.min(from, to));
        var upper = extension(Math.max(from, to));
        float x = position.getX();
        float y = position.getY();
        float z = position.getZ();
        return switch (direction) {
            // DOWN, NORTH and WEST grow below the block's minimum face; the other directions start
            // at the far face, one block further out.
            case DOWN -> new BoundingBox(x, y - upper, z, x + 1f, y - lower, z + 1f);
            case UP -> new BoundingBox(x, y + 1f + lower, z, x + 1f, y + 1f + upper, z + 1f);
            case NORTH -> new BoundingBox(x, y, z - upper, x + 1f, y + 1f, z - lower);
            case SOUTH -> new BoundingBox(x, y, z + 1f + lower, x + 1f, y + 1f, z + 1f + upper);
            case WEST -> new BoundingBox(x - upper, y, z, x - lower, y + 1f, z + 1f);
            case EAST -> new BoundingBox(x + 1f + lower, y, z, x + 1f + upper, y + 1f, z + 1f);
        };
    }

    private static float extension(float progress) {
        // Clamped to 0..1, so the lid reaches at most half a block out; 0.6 gives 0.3, and 1.4 or
        // -2 give 0.5 or 0.
        return Math.clamp(progress, 0f, 1f) * 0.5f;
    }
}
