// Stand-in for the math library: only the members this server calls.
package org.dravavex.math.vector;

/**
 * An immutable vector of three ints, typically a block position.
 */
public final class Vector3i {

    public static final Vector3i ZERO = new Vector3i(0, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    private Vector3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3i from(int x, int y, int z) {
        return new Vector3i(x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Vector3i add(int x, int y, int z) {
        return new Vector3i(this.x + x, this.y + y, this.z + z);
    }

    public Vector3i add(Vector3i other) {
        return add(other.x, other.y, other.z);
    }

    public Vector3i sub(int x, int y, int z) {
        return new Vector3i(this.x - x, this.y - y, this.z - z);
    }

    public Vector3i sub(Vector3i other) {
        return sub(other.x, other.y, other.z);
    }

    public Vector3f toFloat() {
        return Vector3f.from((float) x, (float) y, (float) z);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vector3i v && x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * x + y) + z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
