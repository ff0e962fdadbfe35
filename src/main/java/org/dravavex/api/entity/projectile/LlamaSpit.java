package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Entity;

/**
 * A llama's spit.
 */
public interface LlamaSpit extends Entity {

    /**
     * The damage the spit deals on a hit.
     */
    int getResultDamage();
}
