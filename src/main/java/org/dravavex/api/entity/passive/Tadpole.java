package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.LivingEntity;

/**
 * A tadpole.
 */
public interface Tadpole extends LivingEntity {
}
