package org.dravavex.api.entity.hostile;

import org.dravavex.api.entity.Mob;

/**
 * A silverfish.
 */
public interface Silverfish extends Mob {
}
