package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.LivingEntity;

/**
 * A salmon.
 */
public interface Salmon extends LivingEntity {
}
