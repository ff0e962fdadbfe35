// Stand-in for the math library: only the members this server calls.
package org.dravavex.math.vector;

/**
 * An immutable vector of three floats.
 */
public final class Vector3f {

    public static final Vector3f ZERO = new Vector3f(0, 0, 0);

    private final float x;
    private final float y;
    private final float z;

    private Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3f from(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    public static Vector3f from(double x, double y, double z) {
        return new Vector3f((float) x, (float) y, (float) z);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public int getFloorX() {
        return (int) Math.floor(x);
    }

    public int getFloorY() {
        return (int) Math.floor(y);
    }

    public int getFloorZ() {
        return (int) Math.floor(z);
    }

    public Vector3f add(float x, float y, float z) {
        return new Vector3f(this.x + x, this.y + y, this.z + z);
    }

    public Vector3f add(Vector3f other) {
        return add(other.x, other.y, other.z);
    }

    public Vector3f sub(float x, float y, float z) {
        return new Vector3f(this.x - x, this.y - y, this.z - z);
    }

    public Vector3f sub(Vector3f other) {
        return sub(other.x, other.y, other.z);
    }

    public Vector3f mul(float factor) {
        return mul(factor, factor, factor);
    }

    public Vector3f mul(float x, float y, float z) {
        return new Vector3f(this.x * x, this.y * y, this.z * z);
    }

    public float dot(Vector3f other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public float lengthSquared() {
        return x * x + y * y + z * z;
    }

    public float distanceSquared(Vector3f other) {
        float dx = x - other.x;
        float dy = y - other.y;
        float dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The unit vector in this direction; the zero vector has none. */
    public Vector3f normalize() {
        // Only a length of exactly zero throws in this stub. The library also throws when the
        // length is below a small float epsilon, so a tiny non-zero vector such as (1e-8, 0, 0)
        // normalizes here but fails there.
        float length = (float) Math.sqrt(lengthSquared());
        if (length == 0) {
            throw new ArithmeticException("Cannot normalize the zero vector");
        }
        return new Vector3f(x / length, y / length, z / length);
    }

    /** The block position holding this point: each component floored. */
    public Vector3i toInt() {
        return Vector3i.from(getFloorX(), getFloorY(), getFloorZ());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vector3f v
                && Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0 && Float.compare(z, v.z) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Float.hashCode(x) + Float.hashCode(y)) + Float.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
