/*
 * Parses a block's collision and outline geometry from a generic map-and-list tree, failing with a
 * path-named IllegalArgumentException on any missing or malformed part. Each shape is tagged
 * either as already sampled or as a base shape that is moved by a per-position model offset. For
 * the latter, read collects modelPosition samples and checks that each sample's observed boxes
 * equal the base shape translated by its nativeResult. It then fits a BlockModelOffset from those
 * samples and attaches it only to the shapes that need it.
 */
package org.dravavex.server.block;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * Each offset is null when its shape was given in sampled space.
 */
public record BlockGeometryData(VoxelShape collisionShape, VoxelShape outlineShape,
                                @Nullable BlockModelOffset collisionOffset,
                                @Nullable BlockModelOffset outlineOffset) {
    /**
     * Per-coordinate tolerance when comparing a translated base box with an observed one.
     */
    private static final float TOLERANCE = 0.00002f;

    public static BlockGeometryData read(Object value, String name) {
        Map<?, ?> geometry = object(value, name + ".geometry");
        ShapeData collision = readShape(geometry.get("collision"), true, name + ".collision");
        ShapeData outline = readShape(geometry.get("outline"), false, name + ".outline");
        // With neither shape positioned, no modelPosition block is read at all.
        if (!collision.positioned() && !outline.positioned()) {
            return new BlockGeometryData(collision.shape(), outline.shape(), null, null);
        }

        // BlockModelOffset.fromSamples then needs at least two samples, with differing indices on
        // every axis.
        List<BlockModelOffset.Sample> samples = readSamples(geometry.get("modelPosition"), collision, outline, name);
        BlockModelOffset offset = BlockModelOffset.fromSamples(samples, name);
        return new BlockGeometryData(collision.shape(), outline.shape(),
                collision.positioned() ? offset : null, outline.positioned() ? offset : null);
    }

    private static ShapeData readShape(Object value, boolean collision, String path) {
        Map<?, ?> shape = object(value, path);
        // Collision may hold several boxes under "boxes", while the outline is always a single
        // six-number "box".
        VoxelShape geometry = collision
                ? boxes(shape.get("boxes"), path + ".boxes")
                : CloudVoxelShapes.fromBoxes(box(shape.get("box"), path + ".box"));
        return new ShapeData(geometry, positioned(shape, path));
    }

    private static List<BlockModelOffset.Sample> readSamples(Object value, ShapeData collision, ShapeData outline, String name) {
        String path = name + ".modelPosition";
        Map<?, ?> model = object(value, path);
        List<BlockModelOffset.Sample> samples = new ArrayList<>();
        List<?> observations = list(model.get("samples"), path + ".samples");
        for (int index = 0; index < observations.size(); index++) {
            String samplePath = path + ".samples[" + index + "]";
            // Error messages carry the sample index, such as
            // name.modelPosition.samples[2].position, to locate a bad entry.
            Map<?, ?> sample = object(observations.get(index), samplePath);
            Vector3i position = blockPosition(sample.get("position"), samplePath + ".position");
            Vector3f nativeResult = vector(sample.get("nativeResult"), samplePath + ".nativeResult");
            samples.add(new BlockModelOffset.Sample(position, nativeResult));
            // Observed boxes are required only for positioned shapes; a sample lacking them fails
            // in boxes or box.
            if (collision.positioned()) {
                VoxelShape observed = boxes(sample.get("collisionBoxes"), samplePath + ".collisionBoxes");
                verify(collision.shape(), observed, nativeResult, samplePath);
            }
            if (outline.positioned()) {
                float[] observedBox = box(sample.get("outlineBox"), samplePath + ".outlineBox");
                // The single outline box becomes a shape so verify can compare it the same way as
                // the collision boxes.
                VoxelShape observed = CloudVoxelShapes.fromBoxes(observedBox);
                verify(outline.shape(), observed, nativeResult, samplePath);
            }
        }
        return samples;
    }

    private static boolean positioned(Map<?, ?> shape, String name) {
        // space "sampled" means the shape is used as stored; "model_base" is accepted only with
        // translation "native_result", and any other combination, including a missing space,
        // throws.
        if ("sampled".equals(shape.get("space"))) {
            return false;
        }
        if ("model_base".equals(shape.get("space")) && "native_result".equals(shape.get("translation"))) {
            return true;
        }
        throw new IllegalArgumentException("Unsupported geometry coordinate space for " + name);
    }

    /**
     * Each base box is shifted by the full nativeResult, then compared coordinate by coordinate
     * with the observed box at the same index in forEachBox order. Example: a base min x of 0.25
     * with translation x 3.5 must be observed within 0.00002 of 3.75.
     */
    private static void verify(VoxelShape base, VoxelShape observed, Vector3f translation, String name) {
        List<float[]> expected = new ArrayList<>();
        List<float[]> actual = new ArrayList<>();
        base.forEachBox((x0, y0, z0, x1, y1, z1) -> expected.add(new float[]{
                x0 + translation.getX(), y0 + translation.getY(), z0 + translation.getZ(),
                x1 + translation.getX(), y1 + translation.getY(), z1 + translation.getZ(),
        }));
        observed.forEachBox((x0, y0, z0, x1, y1, z1) -> actual.add(new float[]{x0, y0, z0, x1, y1, z1}));
        if (expected.size() != actual.size()) {
            throw new IllegalArgumentException("Geometry sample box count mismatch for " + name);
        }
        for (int index = 0; index < expected.size(); index++) {
            float[] expectedBox = expected.get(index);
            float[] actualBox = actual.get(index);
            for (int coordinate = 0; coordinate < 6; coordinate++) {
                if (Math.abs(expectedBox[coordinate] - actualBox[coordinate]) > TOLERANCE) {
                    throw new IllegalArgumentException("Geometry sample does not match its base shape for " + name);
                }
            }
        }
    }

    private static VoxelShape boxes(Object value, String name) {
        List<?> boxes = list(value, name);
        // Flattens n boxes into one array of 6n floats, each box's six coordinates kept in input
        // order.
        float[] coordinates = new float[boxes.size() * 6];
        for (int index = 0; index < boxes.size(); index++) {
            float[] box = box(boxes.get(index), name + "[" + index + "]");
            System.arraycopy(box, 0, coordinates, index * 6, 6);
        }
        return CloudVoxelShapes.fromBoxes(coordinates);
    }

    private static float[] box(Object value, String name) {
        List<?> coordinates = list(value, name);
        if (coordinates.size() != 6) {
            throw new IllegalArgumentException("Expected six box coordinates for " + name);
        }
        float[] box = new float[6];
        for (int index = 0; index < box.length; index++) {
            // Each entry must be a finite number, and is narrowed to float here.
            box[index] = number(coordinates.get(index), name + "[" + index + "]").floatValue();
        }
        return box;
    }

    private static Vector3f vector(Object value, String name) {
        List<?> coordinates = list(value, name);
        if (coordinates.size() != 3) {
            throw new IllegalArgumentException("Expected three vector coordinates for " + name);
        }
        return Vector3f.from(
                number(coordinates.get(0), name + "[0]").floatValue(),
                number(coordinates.get(1), name + "[1]").floatValue(),
                number(coordinates.get(2), name + "[2]").floatValue());
    }

    private static Vector3i blockPosition(Object value, String name) {
        List<?> coordinates = list(value, name);
        if (coordinates.size() != 3) {
            throw new IllegalArgumentException("Expected three block coordinates for " + name);
        }
        int[] position = new int[3];
        for (int axis = 0; axis < position.length; axis++) {
            String path = name + "[" + axis + "]";
            Number coordinate = number(coordinates.get(axis), path);
            try {
                // Parsing via BigDecimal accepts only exact integers in int range: 3.0 becomes 3,
                // while 3.5 or 3e10 throws ArithmeticException and is reported as an invalid
                // coordinate.
                position[axis] = new BigDecimal(coordinate.toString()).intValueExact();
            } catch (ArithmeticException | NumberFormatException exception) {
                throw new IllegalArgumentException("Invalid block coordinate for " + path, exception);
            }
        }
        return Vector3i.from(position[0], position[1], position[2]);
    }

    private static Number number(Object value, String name) {
        // A value is rejected if its float form is infinite or NaN, so a double too large for
        // float, such as 1e39, fails even though it is finite as a double.
        if (value instanceof Number number && Float.isFinite(number.floatValue())) {
            return number;
        }
        throw new IllegalArgumentException("Invalid geometry number for " + name);
    }

    private static Map<?, ?> object(Object value, String name) {
        if (value instanceof Map<?, ?> object) {
            return object;
        }
        throw new IllegalArgumentException("Missing or invalid geometry object: " + name);
    }

    private static List<?> list(Object value, String name) {
        if (value instanceof List<?> list) {
            return list;
        }
        throw new IllegalArgumentException("Missing or invalid geometry array: " + name);
    }

    /**
     * Pairs a parsed shape with whether it needs a model offset.
     */
    private record ShapeData(VoxelShape shape, boolean positioned) {
    }
}
