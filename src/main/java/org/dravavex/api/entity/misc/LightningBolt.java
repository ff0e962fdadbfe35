package org.dravavex.api.entity.misc;

import org.dravavex.api.entity.Entity;

/**
 * A lightning strike.
 */
public interface LightningBolt extends Entity {
}
