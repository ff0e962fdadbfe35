package org.dravavex.api.entity.hostile;

import org.dravavex.api.entity.AbstractCubeMob;

/**
 * A slime.
 */
public interface Slime extends AbstractCubeMob {
}
