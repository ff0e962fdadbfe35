package org.dravavex.api.util;

import org.dravavex.math.vector.Vector3i;

/**
 * An axis-aligned box from its minimum to its maximum corner.
 */
public record BoundingBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {

    public BoundingBox move(Vector3i offset) {
        return new BoundingBox(minX + offset.getX(), minY + offset.getY(), minZ + offset.getZ(),
                maxX + offset.getX(), maxY + offset.getY(), maxZ + offset.getZ());
    }
}
