package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.math.vector.Vector3i;

/**
 * Where a shape is asked for; empty when no position is known.
 */
public record BlockShapeContext(@Nullable Vector3i position) {

    private static final BlockShapeContext EMPTY = new BlockShapeContext(null);

    public static BlockShapeContext empty() {
        return EMPTY;
    }

    public static BlockShapeContext of(Vector3i position) {
        return new BlockShapeContext(position);
    }

    public boolean isEmpty() {
        return this.position == null;
    }
}
