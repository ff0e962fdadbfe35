package org.dravavex.server.level.collision;

import java.util.Arrays;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.VoxelShape;

/**
 * Voxel shapes as lists of boxes.
 */
@UtilityClass
public class CloudVoxelShapes {

    /**
     * A shape of the boxes given six coordinates each (minimum corner, then maximum corner); boxes
     * without volume are left out.
     */
    public static VoxelShape fromBoxes(float... coordinates) {
        if (coordinates.length % 6 != 0) {
            throw new IllegalArgumentException("Box coordinates come in sixes");
        }
        float[] kept = new float[coordinates.length];
        int length = 0;
        for (int i = 0; i < coordinates.length; i += 6) {
            if (coordinates[i] < coordinates[i + 3] && coordinates[i + 1] < coordinates[i + 4] && coordinates[i + 2] < coordinates[i + 5]) {
                System.arraycopy(coordinates, i, kept, length, 6);
                length += 6;
            }
        }
        return new Boxes(Arrays.copyOf(kept, length));
    }

    public static VoxelShape box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        return fromBoxes(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private record Boxes(float[] coordinates) implements VoxelShape {

        @Override
        public boolean isEmpty() {
            return coordinates.length == 0;
        }

        @Override
        public void forEachBox(BoxConsumer consumer) {
            for (int i = 0; i < coordinates.length; i += 6) {
                consumer.accept(coordinates[i], coordinates[i + 1], coordinates[i + 2],
                        coordinates[i + 3], coordinates[i + 4], coordinates[i + 5]);
            }
        }

        @Override
        public VoxelShape move(float x, float y, float z) {
            float[] moved = coordinates.clone();
            for (int i = 0; i < moved.length; i += 3) {
                moved[i] += x;
                moved[i + 1] += y;
                moved[i + 2] += z;
            }
            return new Boxes(moved);
        }

        /**
         * An empty shape has an empty box at the origin.
         */
        @Override
        public BoundingBox bounds() {
            if (isEmpty()) {
                return new BoundingBox(0, 0, 0, 0, 0, 0);
            }
            float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int i = 0; i < coordinates.length; i++) {
                int axis = i % 6;
                bounds[axis] = axis < 3 ? Math.min(bounds[axis], coordinates[i]) : Math.max(bounds[axis], coordinates[i]);
            }
            return new BoundingBox(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Boxes boxes && Arrays.equals(coordinates, boxes.coordinates);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(coordinates);
        }

        @Override
        public String toString() {
            return "VoxelShape" + Arrays.toString(coordinates);
        }
    }
}
