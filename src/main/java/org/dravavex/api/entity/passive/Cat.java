/*
 * A cat, exposing only whether it is sitting.
 */
package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * A cat.
 */
public interface Cat extends Entity {

    boolean isSitting();
}
