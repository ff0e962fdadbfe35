package org.dravavex.api.util;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;

/**
 * Who asks for a block's shape, for shapes that depend on it; empty when nobody does.
 */
public record CollisionContext(@Nullable Entity entity) {

    private static final CollisionContext EMPTY = new CollisionContext(null);

    public static CollisionContext empty() {
        return EMPTY;
    }

    public static CollisionContext of(@Nullable Entity entity) {
        return entity == null ? EMPTY : new CollisionContext(entity);
    }
}
