package org.dravavex.api.entity.passive;

/**
 * A horse.
 */
public interface Horse extends AbstractHorse {
}
