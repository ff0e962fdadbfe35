package org.dravavex.api.util;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * An axis-aligned box from its minimum to its maximum corner.
 */
public record BoundingBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {

    public BoundingBox(Vector3f min, Vector3f max) {
        this(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ());
    }

    public BoundingBox(Vector3i min, Vector3i max) {
        this(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ());
    }

    public BoundingBox move(Vector3i offset) {
        return new BoundingBox(minX + offset.getX(), minY + offset.getY(), minZ + offset.getZ(),
                maxX + offset.getX(), maxY + offset.getY(), maxZ + offset.getZ());
    }

    public BoundingBox offset(float x, float y, float z) {
        return new BoundingBox(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    /**
     * The box grown by the amounts on both sides of each axis.
     */
    public BoundingBox inflate(float x, float y, float z) {
        return new BoundingBox(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    /**
     * The box with another top.
     */
    public BoundingBox setMaxY(float maxY) {
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Whether the boxes share some volume; touching faces do not count.
     */
    public boolean intersects(BoundingBox other) {
        return other.maxX > minX && other.minX < maxX && other.maxY > minY && other.minY < maxY
                && other.maxZ > minZ && other.minZ < maxZ;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMaxZ() {
        return maxZ;
    }
}
