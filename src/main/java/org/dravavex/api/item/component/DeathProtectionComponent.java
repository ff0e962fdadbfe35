package org.dravavex.api.item.component;

import java.util.List;

import org.dravavex.api.potion.PotionEffect;

/**
 * Keeps its holder alive once, giving the effects.
 */
public record DeathProtectionComponent(List<PotionEffect> effects) {
}
