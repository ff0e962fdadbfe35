package org.dravavex.api.item;

import org.dravavex.api.util.Identifier;

/**
 * A kind of item; the registry holds one object per type, compared by identity.
 */
public interface ItemType {

    Identifier getId();

    default boolean isAir() {
        return this == ItemTypes.AIR;
    }
}
