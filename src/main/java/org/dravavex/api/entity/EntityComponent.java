package org.dravavex.api.entity;

import org.dravavex.api.util.Identifier;

/**
 * The key of a value or handler an entity type is configured with.
 */
public record EntityComponent<T>(Identifier id) {

    public static <T> EntityComponent<T> of(String id) {
        return new EntityComponent<>(Identifier.parse(id));
    }
}
