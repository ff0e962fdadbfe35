package org.dravavex.api.entity.projectile;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;

/**
 * Something thrown or shot.
 */
public interface Projectile extends Entity {

    /**
     * The entity that threw or shot it, if known.
     */
    @Nullable Entity getOwner();
}
