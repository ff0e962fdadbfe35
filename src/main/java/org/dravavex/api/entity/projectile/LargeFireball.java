package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Entity;

/**
 * A ghast's fireball.
 */
public interface LargeFireball extends Entity {
}
