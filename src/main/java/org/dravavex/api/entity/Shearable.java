package org.dravavex.api.entity;

/**
 * An entity shears can be used on.
 */
public interface Shearable extends Entity {

    boolean readyForShearing();
}
