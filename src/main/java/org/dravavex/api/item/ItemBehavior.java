package org.dravavex.api.item;

import org.dravavex.api.util.Identifier;

/**
 * The key of a value or handler an item type is configured with.
 */
public record ItemBehavior<T>(Identifier id) {

    public static <T> ItemBehavior<T> of(String id) {
        return new ItemBehavior<>(Identifier.parse(id));
    }
}
