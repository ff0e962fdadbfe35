package org.dravavex.api.registry;

/**
 * The server's enchantment types.
 */
public interface EnchantmentRegistry {
}
