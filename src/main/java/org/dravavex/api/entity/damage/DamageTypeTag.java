package org.dravavex.api.entity.damage;

import org.dravavex.api.util.Identifier;

/**
 * A group of damage types that the rules treat alike.
 */
public record DamageTypeTag(Identifier id) {

    public static DamageTypeTag of(String id) {
        return new DamageTypeTag(Identifier.parse(id));
    }
}
