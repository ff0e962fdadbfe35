package org.dravavex.api.entity.misc;

import org.dravavex.api.entity.Entity;

/**
 * A cloud giving its effects to living entities inside it.
 */
public interface AreaEffectCloud extends Entity {
}
