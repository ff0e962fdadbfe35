/*
 * Pairs the movement an entity requested with the movement left after collision resolution; any
 * axis whose value changed counts as a collision on that axis.
 */
package org.dravavex.server.entity;

import org.dravavex.math.vector.Vector3f;

public record EntityMovementResult(Vector3f requestedMovement, Vector3f resolvedMovement) {
    public boolean collidedHorizontally() {
        return requestedMovement.getX() != resolvedMovement.getX() || requestedMovement.getZ() != resolvedMovement.getZ();
    }

    public boolean collidedVertically() {
        return requestedMovement.getY() != resolvedMovement.getY();
    }

    public boolean collidedBelow() {
        // Only a cut-short downward request counts, e.g. requested y -0.5 resolved to -0.1.
        return this.collidedVertically() && requestedMovement.getY() < 0;
    }
}
