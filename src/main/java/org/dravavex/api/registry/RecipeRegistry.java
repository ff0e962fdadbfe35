package org.dravavex.api.registry;

/**
 * The server's recipes.
 */
public interface RecipeRegistry {
}
