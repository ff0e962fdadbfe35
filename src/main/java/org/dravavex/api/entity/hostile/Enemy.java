package org.dravavex.api.entity.hostile;

import org.dravavex.api.entity.LivingEntity;

/**
 * A mob hostile to players.
 */
public interface Enemy extends LivingEntity {
}
