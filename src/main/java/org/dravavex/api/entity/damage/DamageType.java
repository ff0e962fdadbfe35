package org.dravavex.api.entity.damage;

import java.util.Set;

import org.dravavex.api.util.Identifier;

/**
 * A kind of damage and the tags it carries.
 */
public record DamageType(Identifier id, Set<DamageTypeTag> tags) {

    public boolean is(DamageTypeTag tag) {
        return this.tags.contains(tag);
    }
}
