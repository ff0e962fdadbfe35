package org.dravavex.server.command.argument;

import org.dravavex.api.util.BoundingBox;
import org.dravavex.math.vector.Vector3f;

/**
 * Offsets from the selector's origin which define the block area
 * checked by a box shaped selector.
 *
 * @param dx block offset on the X axis.
 * @param dy block offset on the Y axis.
 * @param dz block offset on the Z axis.
 */
public record CloudSelectorBox(float dx, float dy, float dz) {

    /**
     * Converts this selector box into an absolute bound around the supplied origin.
     */
    public BoundingBox absolute(Vector3f origin) {
        // Taking the minimum with 0 lets a negative offset extend the box backwards from the
        // origin, while a positive offset leaves the minimum at the origin.
        float minX = origin.getX() + Math.min(0, this.dx);
        float minY = origin.getY() + Math.min(0, this.dy);
        float minZ = origin.getZ() + Math.min(0, this.dz);

        // The +1 makes the box cover the whole far block. For example, origin X 10 with dx -3
        // gives X 7 to 11.
        float maxX = origin.getX() + Math.max(0, this.dx) + 1;
        float maxY = origin.getY() + Math.max(0, this.dy) + 1;
        float maxZ = origin.getZ() + Math.max(0, this.dz) + 1;
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
