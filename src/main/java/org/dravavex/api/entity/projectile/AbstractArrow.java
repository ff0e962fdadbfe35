package org.dravavex.api.entity.projectile;

/**
 * An arrow or trident shot or thrown.
 */
public interface AbstractArrow extends Projectile {
}
