package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Entity;

/**
 * A skull shot by the wither.
 */
public interface WitherSkull extends Entity {
}
