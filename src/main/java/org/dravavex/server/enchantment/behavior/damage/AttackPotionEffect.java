package org.dravavex.server.enchantment.behavior.damage;

import java.util.random.RandomGenerator;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.entity.CloudEntity;

/**
 * A template for applying a potion effect on a hit: the duration scales with the
 * enchantment level as {@code minimumTicks + [0, randomTicksPerLevel * level)}.
 */
public record AttackPotionEffect(EffectType type, int amplifier, int minimumTicks, int randomTicksPerLevel,
                                 PotionEffectCause cause) {

    public void apply(CloudEntity recipient, Entity attacker, int level, RandomGenerator random) {
        int range = this.randomTicksPerLevel * level;
        // The upper bound is exclusive, and long math keeps min + range from overflowing. With 20
        // minimum, 10 per level and level 3, the duration falls in [20, 50). A range of zero makes
        // the bounds equal, and nextLong then throws.
        int duration = (int) random.nextLong(this.minimumTicks, (long) this.minimumTicks + range);

        PotionEffect effect = new PotionEffect(this.type, duration, this.amplifier);
        recipient.addPotionEffect(effect, attacker, cause);
    }
}
