package org.dravavex.api.entity.projectile;

/**
 * A thrown lingering potion, leaving a cloud of its effects.
 */
public interface LingeringPotion extends ThrownPotion {
}
