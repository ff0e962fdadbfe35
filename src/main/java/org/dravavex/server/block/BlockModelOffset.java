/*
 * Models a block's per-position model offset as one linear function per axis over a 4-bit index
 * derived from the block's X and Z coordinates. fromSamples fits each axis from observed sample
 * positions and checks every sample against the fit. apply then moves a shape by the three axis
 * values for a given position. The same index function drives both fitting and applying, so the
 * two stay consistent.
 */
package org.dravavex.server.block;

import java.util.List;

import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

public record BlockModelOffset(Axis x, Axis y, Axis z) {

    private static final double TOLERANCE = 0.00002;

    /**
     * Gives minimum + index * step for an index from 0 to 15; the constructor requires both the
     * double values and the float values at indices 0 and 15 to be finite.
     */
    public record Axis(double minimum, double step) {

        public Axis {
            if (!Double.isFinite(minimum) || !Double.isFinite(step) || !Float.isFinite((float) minimum) ||
                    !Float.isFinite((float) (minimum + 15 * step))) {
                throw new IllegalArgumentException("Model offsets must be finite");
            }
        }

        public float value(int index) {
            return (float) (minimum + index * step);
        }
    }

    public record Sample(Vector3i position, Vector3f nativeResult) {
    }

    public static BlockModelOffset fromSamples(List<Sample> samples, String name) {
        if (samples.size() < 2) {
            throw new IllegalArgumentException("Insufficient model-position samples for " + name);
        }
        return new BlockModelOffset(
                fitAxis(samples, 0, name),
                fitAxis(samples, 1, name),
                fitAxis(samples, 2, name));
    }

    public VoxelShape apply(VoxelShape shape, Vector3i position) {
        if (shape.isEmpty()) {
            return shape;
        }
        // indices packs x into bits 8 to 11, y into bits 4 to 7 and z into bits 0 to 3, matching
        // the shifts used in fitAxis.
        int indices = indices(position);
        return shape.move(
                x.value(indices >>> 8),
                y.value((indices >>> 4) & 0xf),
                z.value(indices & 0xf));
    }

    /**
     * Takes the first samples seen at the lowest and highest index, draws a line through their
     * offsets, and rejects the fit if any sample strays beyond 0.00002. Example: offsets 0.1 at
     * index 2 and 0.3 at index 6 give step 0.05 and minimum 0.0, so a sample at index 4 must be
     * 0.2.
     */
    private static Axis fitAxis(List<Sample> samples, int axis, String name) {
        int minimumIndex = 16;
        int maximumIndex = -1;
        double minimumValue = 0;
        double maximumValue = 0;
        int shift = (2 - axis) * 4;

        for (Sample sample : samples) {
            int index = (indices(sample.position()) >>> shift) & 0xf;
            double value = sampleOffset(sample, axis);
            if (index < minimumIndex) {
                minimumIndex = index;
                minimumValue = value;
            }
            if (index > maximumIndex) {
                maximumIndex = index;
                maximumValue = value;
            }
        }

        if (minimumIndex == maximumIndex) {
            throw new IllegalArgumentException("Insufficient model-position index coverage for " + name);
        }

        double step = (maximumValue - minimumValue) / (maximumIndex - minimumIndex);
        Axis fitted = new Axis(minimumValue - minimumIndex * step, step);
        for (Sample sample : samples) {
            int index = (indices(sample.position()) >>> shift) & 0xf;
            double observed = sampleOffset(sample, axis);
            if (Math.abs(fitted.value(index) - observed) > TOLERANCE) {
                throw new IllegalArgumentException("Unsupported model-position function for " + name + " on axis " + axis + " at " + sample.position());
            }
        }
        return fitted;
    }

    private static double sampleOffset(Sample sample, int axis) {
        return switch (axis) {
            // The offset is relative to the block origin: position x 10 with nativeResult x 10.25
            // gives 0.25.
            case 0 -> (double) sample.nativeResult().getX() - sample.position().getX();
            case 1 -> (double) sample.nativeResult().getY() - sample.position().getY();
            case 2 -> (double) sample.nativeResult().getZ() - sample.position().getZ();
            default -> throw new IllegalArgumentException("Unknown axis: " + axis);
        };
    }

    // Three 4-bit indices (x, y, z) drawn from a position-seeded xoroshiro-style generator.
    private static int indices(Vector3i position) {
        // Only X and Z feed the seed, so every block in one column gets the same three indices.
        long mixed = (long)position.getX() * 3129871L ^ (long)position.getZ() * 116129781L;
        mixed *= mixed * 42317861L + 11L;
        long seed = (int)(mixed >>> 16) ^ 0x6a09e667f3bcc909L;
        long low = mix(seed);
        long high = mix(seed + -7046029254386353131L);
        int indices = 0;
        for (int draw = 0; draw < 3; draw++) {
            long random = Long.rotateLeft(low + high, 17) + low;
            // Each draw keeps the top four bits, a value from 0 to 15, and appends it below the
            // earlier ones.
            indices = indices * 16 + (int)(random >>> 60);
            high ^= low;
            low = Long.rotateLeft(low, 49) ^ high ^ (high << 21);
            high = Long.rotateLeft(high, 28);
        }
        return indices;
    }

    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }
}
