package org.dravavex.api.entity;

import org.dravavex.api.util.Identifier;

/**
 * A kind of entity, with the interface its entities have.
 */
public final class EntityType<T extends Entity> {

    private final Identifier id;
    private final Class<T> entityClass;

    private EntityType(Identifier id, Class<T> entityClass) {
        this.id = id;
        this.entityClass = entityClass;
    }

    public static <T extends Entity> EntityType<T> of(String id, Class<T> entityClass) {
        return new EntityType<>(Identifier.parse(id), entityClass);
    }

    public Identifier getId() {
        return this.id;
    }

    public Class<T> getEntityClass() {
        return this.entityClass;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
