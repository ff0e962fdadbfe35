package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.LivingEntity;

/**
 * A dolphin.
 */
public interface Dolphin extends LivingEntity {
}
