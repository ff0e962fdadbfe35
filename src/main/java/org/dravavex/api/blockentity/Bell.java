package org.dravavex.api.blockentity;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.util.Direction;

/**
 * A bell.
 */
public interface Bell extends BlockEntity {

    /**
     * Rings the bell, struck from the direction or, without one, from its facing; false when it
     * could not ring.
     */
    boolean ring(@Nullable Entity entity, @Nullable Direction direction);
}
