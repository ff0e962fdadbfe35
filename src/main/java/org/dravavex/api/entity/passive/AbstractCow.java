package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Breedable;

/**
 * A cow or a cow-like animal.
 */
public interface AbstractCow extends Breedable {
}
