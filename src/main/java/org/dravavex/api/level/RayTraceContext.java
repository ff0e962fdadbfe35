package org.dravavex.api.level;

import org.dravavex.api.util.CollisionContext;
import org.dravavex.math.vector.Vector3f;

/**
 * A ray from one point to another, and what it may meet on the way.
 */
public record RayTraceContext(Vector3f from, Vector3f to, BlockShapeMode shapeMode, FluidCollisionMode fluidMode,
                              CollisionContext collisionContext) {
}
