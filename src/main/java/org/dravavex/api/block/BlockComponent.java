package org.dravavex.api.block;

import org.dravavex.api.util.Identifier;

/**
 * The key of a value or handler a block type is configured with.
 */
public record BlockComponent<T>(Identifier id) {

    public static <T> BlockComponent<T> of(String id) {
        return new BlockComponent<>(Identifier.parse(id));
    }
}
