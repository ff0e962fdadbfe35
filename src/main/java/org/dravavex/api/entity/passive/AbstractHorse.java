package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Ageable;

/**
 * A horse or a horse-like animal.
 */
public interface AbstractHorse extends Ageable {
}
