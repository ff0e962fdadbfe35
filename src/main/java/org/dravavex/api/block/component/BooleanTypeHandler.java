package org.dravavex.api.block.component;

/**
 * A yes or no a type is configured with.
 */
@FunctionalInterface
public interface BooleanTypeHandler {

    boolean get();
}
