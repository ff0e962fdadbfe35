/*
 * Pairs an enchantment type with the level it is applied at.
 */
package org.dravavex.api.enchantment;

public record Enchantment(EnchantmentType type, int level) {
}
