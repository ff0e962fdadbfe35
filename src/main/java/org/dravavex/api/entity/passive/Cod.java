package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.LivingEntity;

/**
 * A cod.
 */
public interface Cod extends LivingEntity {
}
