package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Entity;

/**
 * A blaze's fireball.
 */
public interface SmallFireball extends Entity {
}
