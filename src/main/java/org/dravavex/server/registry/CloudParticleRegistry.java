/*
 * Serves a fixed list of six particle types from one process-wide instance reached through get().
 * values() hands out that list itself, and getType finds a type by comparing each type's
 * identifier string with the id's string form, in list order.
 */
package org.dravavex.server.registry;

import java.util.Collection;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.level.particle.ParticleType;
import org.dravavex.api.level.particle.ParticleTypes;
import org.dravavex.api.registry.ParticleRegistry;
import org.dravavex.api.util.Identifier;

public final class CloudParticleRegistry implements ParticleRegistry {

    private static final CloudParticleRegistry INSTANCE = new CloudParticleRegistry();

    /**
     * List.of makes an unmodifiable list, so callers of values() cannot add or remove types.
     */
    private final List<ParticleType> types = List.of(ParticleTypes.DRAGON_BREATH, ParticleTypes.NOTE, ParticleTypes.SMOKE,
            ParticleTypes.STALACTITE_DRIP_LAVA, ParticleTypes.STALACTITE_DRIP_WATER, ParticleTypes.MOB_SPELL);

    private CloudParticleRegistry() {
    }

    public static CloudParticleRegistry get() {
        return INSTANCE;
    }

    @Override
    public Collection<ParticleType> values() {
        return this.types;
    }

    @Override
    public @Nullable ParticleType getType(Identifier id) {
        // A linear scan over six entries that returns the first match, or null when no identifier
        // equals the id's toString.
        return this.types.stream().filter(type -> type.identifier().equals(id.toString())).findFirst().orElse(null);
    }
}
