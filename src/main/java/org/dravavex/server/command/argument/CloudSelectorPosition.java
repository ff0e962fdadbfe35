package org.dravavex.server.command.argument;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.math.vector.Vector3f;

/**
 * A selector position with optional components.
 *
 * @param x absolute X coordinate, or null to use the origin's.
 * @param y absolute Y coordinate, or null to use the origin's.
 * @param z absolute Z coordinate, or null to use the origin's.
 */
public record CloudSelectorPosition(@Nullable Float x, @Nullable Float y, @Nullable Float z) {

    /**
     * Resolves this position into an absolute position, filling missing components from the origin.
     */
    public Vector3f resolve(Vector3f origin) {
        // Each component falls back on its own. For example, (null, 64, null) with origin (5, 70,
        // 9) resolves to (5, 64, 9).
        return Vector3f.from(
                this.x == null ? origin.getX() : this.x,
                this.y == null ? origin.getY() : this.y,
                this.z == null ? origin.getZ() : this.z
        );
    }
}
