package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Entity;

/**
 * A fireball of the ender dragon.
 */
public interface DragonFireball extends Entity {
}
