/*
 * Looks up status effect types and runs what some of them do when their bearer is hurt. values()
 * returns EffectTypes.values() as it is. getType scans that collection for the first type whose id
 * equals the given one, and gives null when none does. onHurt looks up a fixed map of hooks and
 * does nothing for a type without one.
 */
package org.dravavex.server.registry;

import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.registry.EffectRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.server.entity.CloudLivingEntity;
import org.dravavex.server.potion.InfestedPotionEffect;

/**
 * The status effect types, with what the effects do when their bearer is hurt.
 */
public final class CloudEffectRegistry implements EffectRegistry {

    private static final CloudEffectRegistry INSTANCE = new CloudEffectRegistry();

    /**
     * Immutable map holding the INFESTED hook only, so onHurt does nothing for every other type; a
     * null type key would make Map.of's get throw.
     */
    private final Map<EffectType, Consumer<CloudLivingEntity>> onHurt = Map.of(
            EffectTypes.INFESTED, InfestedPotionEffect::onHurt);

    private CloudEffectRegistry() {
    }

    public static CloudEffectRegistry get() {
        return INSTANCE;
    }

    @Override
    public Collection<EffectType> values() {
        return EffectTypes.values();
    }

    @Override
    public @Nullable EffectType getType(Identifier id) {
        // Linear scan in the order EffectTypes.values() gives; the first match wins.
        return EffectTypes.values().stream().filter(type -> type.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Runs what an effect of the type does when its bearer is hurt.
     */
    public void onHurt(EffectType type, CloudLivingEntity entity) {
        Consumer<CloudLivingEntity> hook = this.onHurt.get(type);
        if (hook != null) {
            hook.accept(entity);
        }
    }
}
