/*
 * Builds voxel shapes as flat float arrays holding six coordinates per box, and works out set
 * differences between them by cutting boxes into slabs. fromBoxes is the single entry point:
 * empty, block and box build through it, and so do onlySecond, the face projections and the
 * difference results. Boxes keeps the array and answers bounds, overlap, cover and face queries
 * over it. covers and isFullBlock both rest on onlySecond, which repeatedly splits every remaining
 * box of one shape against each box of the other.
 */
package org.dravavex.server.level.collision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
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
        // A count that is not a multiple of six would leave a partial box that forEachBox would
        // read past.
        if (coordinates.length % 6 != 0) {
            throw new IllegalArgumentException("Box coordinates come in sixes");
        }
        // The buffer is sized for the worst case, where every box is kept, and is trimmed to the
        // kept length below.
        float[] kept = new float[coordinates.length];
        int length = 0;
        for (int i = 0; i < coordinates.length; i += 6) {
            // A box must be strictly larger on all three axes, so a flat face such as
            // (0,1,0,1,1,1) is dropped; the empty shape therefore has no boxes at all.
            if (coordinates[i] < coordinates[i + 3] && coordinates[i + 1] < coordinates[i + 4] && coordinates[i + 2] < coordinates[i + 5]) {
                System.arraycopy(coordinates, i, kept, length, 6);
                length += 6;
            }
        }
        return new Boxes(Arrays.copyOf(kept, length));
    }

    public static VoxelShape empty() {
        // With no arguments the varargs array has length zero, which passes the multiple-of-six
        // check and gives a shape with no boxes.
        return fromBoxes();
    }

    public static VoxelShape block() {
        return box(0, 0, 0, 1, 1, 1);
    }

    /**
     * Whether the shape fills the whole block.
     */
    public static boolean isFullBlock(VoxelShape shape) {
        // This holds only when no part of the unit cube lies outside the shape; several boxes that
        // together tile the cube also pass.
        return shape.covers(block());
    }

    /**
     * What of {@code second} lies outside {@code first}.
     */
    public static VoxelShape onlySecond(VoxelShape first, VoxelShape second) {
        // Starts from the boxes of second and removes each box of first in turn, so the pieces
        // left after the last cutter are exactly what no box of first reaches.
        List<float[]> remaining = boxes(second);
        for (float[] cutter : boxes(first)) {
            List<float[]> pieces = new ArrayList<>();
            for (float[] box : remaining) {
                subtract(box, cutter, pieces);
            }
            remaining = pieces;
        }
        // The pieces are flattened back into six-coordinate form, and fromBoxes drops any piece
        // without volume.
        float[] coordinates = new float[remaining.size() * 6];
        for (int i = 0; i < remaining.size(); i++) {
            System.arraycopy(remaining.get(i), 0, coordinates, i * 6, 6);
        }
        return fromBoxes(coordinates);
    }

    private static List<float[]> boxes(VoxelShape shape) {
        List<float[]> boxes = new ArrayList<>();
        shape.forEachBox((minX, minY, minZ, maxX, maxY, maxZ) -> boxes.add(new float[] {minX, minY, minZ, maxX, maxY, maxZ}));
        return boxes;
    }

    /**
     * Adds to {@code pieces} the parts of {@code box} outside {@code cutter}: up to two slabs on
     * each axis, cut one axis after the other.
     */
    private static void subtract(float[] box, float[] cutter, List<float[]> pieces) {
        for (int axis = 0; axis < 3; axis++) {
            // When the boxes are separate on any axis, or only touch there, the whole box survives
            // unchanged.
            if (cutter[axis] >= box[axis + 3] || cutter[axis + 3] <= box[axis]) {
                pieces.add(box);
                return;
            }
        }
        // rest shrinks toward the part inside the cutter, and that part is never added, so the
        // pieces never overlap. Example: unit cube minus a cutter spanning y 0 to 0.5 gives one
        // piece, y 0.5 to 1.
        float[] rest = box.clone();
        for (int axis = 0; axis < 3; axis++) {
            // A slab below the cutter on this axis is taken off first, and rest is clipped so that
            // later axes do not cover it again.
            if (rest[axis] < cutter[axis]) {
                float[] below = rest.clone();
                below[axis + 3] = cutter[axis];
                pieces.add(below);
                rest[axis] = cutter[axis];
            }
            if (rest[axis + 3] > cutter[axis + 3]) {
                float[] above = rest.clone();
                above[axis] = cutter[axis + 3];
                pieces.add(above);
                rest[axis + 3] = cutter[axis + 3];
            }
        }
    }

    public static VoxelShape box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        return fromBoxes(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Box i occupies coordinates[6i..6i+5]: the minimum x, y, z, then the maximum x, y, z.
     */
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
            // Stepping by three shifts the minimum corner and the maximum corner of each box by
            // the same offset.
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
            // The minimums start at the largest float and the maximums at its negative, so the
            // first box replaces both.
            float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int i = 0; i < coordinates.length; i++) {
                // i % 6 maps each coordinate to its slot: 0 to 2 are minimums, 3 to 5 are
                // maximums.
                int axis = i % 6;
                bounds[axis] = axis < 3 ? Math.min(bounds[axis], coordinates[i]) : Math.max(bounds[axis], coordinates[i]);
            }
            return new BoundingBox(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        }

        @Override
        public VoxelShape getFaceShape(Direction face) {
            int axis = face.getAxis().ordinal();
            // The face points the positive way when its step sums above zero, as UP with a step of
            // (0,1,0) does.
            boolean positive = face.getStepX() + face.getStepY() + face.getStepZ() > 0;
            float[] kept = new float[coordinates.length];
            int length = 0;
            for (int i = 0; i < coordinates.length; i += 6) {
                // Keeps only boxes that reach the face plane. A bottom slab (0,0,0,1,0.5,1) is
                // dropped for UP, because its maxY is 0.5, and kept for DOWN.
                if (positive ? coordinates[i + axis + 3] >= 1 : coordinates[i + axis] <= 0) {
                    System.arraycopy(coordinates, i, kept, length, 6);
                    // Each kept box is stretched through the whole block on the face axis, so the
                    // result is the face's footprint as full-depth boxes; the DOWN slab above
                    // becomes the unit cube.
                    kept[length + axis] = 0;
                    kept[length + axis + 3] = 1;
                    length += 6;
                }
            }
            return fromBoxes(Arrays.copyOf(kept, length));
        }

        @Override
        public boolean overlaps(BoundingBox box) {
            for (int i = 0; i < coordinates.length; i += 6) {
                if (new BoundingBox(coordinates[i], coordinates[i + 1], coordinates[i + 2], coordinates[i + 3],
                        coordinates[i + 4], coordinates[i + 5]).intersects(box)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean covers(VoxelShape other) {
            // Holds when nothing of other lies outside this shape; an empty other is always
            // covered.
            return onlySecond(this, other).isEmpty();
        }

        @Override
        public boolean equals(Object other) {
            // Equality compares the arrays in order, so the same volume written with its boxes
            // ordered or split differently does not compare equal.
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
