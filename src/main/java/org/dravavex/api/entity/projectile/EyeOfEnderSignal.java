package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Entity;

/**
 * A thrown eye of ender.
 */
public interface EyeOfEnderSignal extends Entity {
}
