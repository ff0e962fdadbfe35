/*
 * Lists the server's status effect types and looks one up by identifier, giving null for unknown
 * ones.
 */
package org.dravavex.api.registry;

import java.util.Collection;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.util.Identifier;

/**
 * The server's status effect types.
 */
public interface EffectRegistry {

    Collection<EffectType> values();

    @Nullable EffectType getType(Identifier id);
}
