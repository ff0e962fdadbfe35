package org.dravavex.api.block.component;

/**
 * A number a type is configured with.
 */
@FunctionalInterface
public interface IntTypeHandler {

    int get();
}
