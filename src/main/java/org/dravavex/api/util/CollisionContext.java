package org.dravavex.api.util;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.math.vector.Vector3i;

/**
 * Who asks for a block's shape, for shapes that depend on it; empty when nobody does, and marked
 * when the shape is asked to see whether a block may be placed.
 */
public record CollisionContext(@Nullable Entity entity, boolean placing) {

    private static final CollisionContext EMPTY = new CollisionContext(null, false);
    private static final CollisionContext PLACEMENT = new CollisionContext(null, true);

    public CollisionContext(@Nullable Entity entity) {
        this(entity, false);
    }

    public static CollisionContext empty() {
        return EMPTY;
    }

    public static CollisionContext of(@Nullable Entity entity) {
        return entity == null ? EMPTY : new CollisionContext(entity);
    }

    /**
     * The context of a block about to be placed, asking what would stand in its way.
     */
    public static CollisionContext placement() {
        return PLACEMENT;
    }

    public boolean isPlacement() {
        return this.placing;
    }

    public boolean hasEntity() {
        return this.entity != null;
    }

    public @Nullable Entity getEntity() {
        return this.entity;
    }

    /**
     * Whether the entity stands above the shape at the position; {@code absent} without an entity.
     */
    public boolean isAbove(VoxelShape shape, Vector3i position, boolean absent) {
        return this.entity == null ? absent
                : this.entity.getBoundingBox().getMinY() > position.getY() + shape.bounds().getMaxY() - 1.0E-5f;
    }
}
