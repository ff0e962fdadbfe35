package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Ageable;

/**
 * A happy ghast.
 */
public interface HappyGhast extends Ageable {
}
