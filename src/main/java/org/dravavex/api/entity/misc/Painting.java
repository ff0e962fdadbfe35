package org.dravavex.api.entity.misc;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.util.Direction;

/**
 * A painting hanging on a wall.
 */
public interface Painting extends Entity {

    PaintingVariant getVariant();

    void setVariant(PaintingVariant variant);

    /**
     * The direction the painting faces, away from its wall.
     */
    Direction getFacing();

    Direction getDirection();
}
