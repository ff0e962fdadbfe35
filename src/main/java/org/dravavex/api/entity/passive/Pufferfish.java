package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.LivingEntity;

/**
 * A pufferfish.
 */
public interface Pufferfish extends LivingEntity {
}
