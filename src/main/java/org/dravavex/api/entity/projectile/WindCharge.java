package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Entity;

/**
 * A thrown wind charge.
 */
public interface WindCharge extends Entity {
}
