package org.dravavex.api.inventory.view;

import java.util.List;

import org.dravavex.api.enchantment.Enchantment;

/**
 * One enchanting table offer: the levels it costs and the enchantments it gives.
 */
public record EnchantmentOffer(int cost, List<Enchantment> enchantments) {
}
