package org.dravavex.api.registry;

import java.util.Collection;
import java.util.Optional;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.Identifier;

/**
 * The server's entity types, and the making of their entities.
 */
public interface EntityRegistry {

    Optional<EntityType<?>> getType(Identifier id);

    Collection<EntityType<?>> getTypes();

    /**
     * A new entity of the type at the location, with its defaults set; it is in no level until it is
     * spawned.
     */
    <T extends Entity> T newEntity(EntityType<? super T> type, Location location);
}
