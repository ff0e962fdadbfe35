package org.dravavex.api.entity.projectile;

/**
 * A thrown splash potion.
 */
public interface SplashPotion extends ThrownPotion {
}
