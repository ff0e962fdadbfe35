package org.dravavex.server.potion;

import java.util.Collection;
import java.util.Optional;

import lombok.experimental.UtilityClass;

import org.dravavex.api.potion.PotionEffect;

/**
 * The colour of a mix of effects: each effect's colour weighted by its level.
 */
@UtilityClass
public class CloudPotionColor {

    /**
     * The mixed RGB colour, empty when no effect shows.
     */
    public Optional<Integer> calculateEffects(Collection<PotionEffect> effects) {
        long red = 0;
        long green = 0;
        long blue = 0;
        int weight = 0;
        for (PotionEffect effect : effects) {
            if (!effect.isVisible()) {
                continue;
            }
            int color = effect.getType().getColor();
            int level = effect.getAmplifier() + 1;
            red += (long) ((color >> 16) & 0xFF) * level;
            green += (long) ((color >> 8) & 0xFF) * level;
            blue += (long) (color & 0xFF) * level;
            weight += level;
        }
        if (weight == 0) {
            return Optional.empty();
        }
        return Optional.of((int) (red / weight) << 16 | (int) (green / weight) << 8 | (int) (blue / weight));
    }
}
