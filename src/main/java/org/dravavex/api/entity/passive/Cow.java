package org.dravavex.api.entity.passive;

/**
 * A cow.
 */
public interface Cow extends AbstractCow {
}
