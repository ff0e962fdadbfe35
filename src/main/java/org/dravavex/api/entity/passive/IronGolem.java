package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Mob;

/**
 * An iron golem.
 */
public interface IronGolem extends Mob {
}
