/*
 * Lists the server's enchantment types and looks one up by identifier, giving null when no type
 * matches.
 */
package org.dravavex.api.registry;

import java.util.Collection;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.util.Identifier;

/**
 * The server's enchantment types.
 */
public interface EnchantmentRegistry {

    Collection<EnchantmentType> values();

    @Nullable EnchantmentType getType(Identifier id);
}
