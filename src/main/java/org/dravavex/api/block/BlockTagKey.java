package org.dravavex.api.block;

import org.dravavex.api.util.Identifier;

/**
 * The name of a group of block types.
 */
public record BlockTagKey(Identifier id) {

    public static BlockTagKey of(String id) {
        return new BlockTagKey(Identifier.parse(id));
    }
}
