package org.dravavex.api.entity;

import org.dravavex.api.util.Identifier;

/**
 * A kind of entity; the class it is made with names the interface its entities have.
 */
public final class EntityType<T extends Entity> {

    private final Identifier id;

    private EntityType(Identifier id) {
        this.id = id;
    }

    public static <T extends Entity> EntityType<T> of(String id, Class<T> entityClass) {
        return new EntityType<>(Identifier.parse(id));
    }

    public Identifier getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
