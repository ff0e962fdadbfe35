/*
 * Lists the server's particle types and looks one up by identifier, giving null when no type
 * matches.
 */
package org.dravavex.api.registry;

import java.util.Collection;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.level.particle.ParticleType;
import org.dravavex.api.util.Identifier;

/**
 * The server's particle types.
 */
public interface ParticleRegistry {

    Collection<ParticleType> values();

    @Nullable ParticleType getType(Identifier id);
}
