package org.dravavex.api.potion;

import lombok.Value;

/**
 * An effect of a type, its duration in ticks and amplifier (0 for level I).
 */
@Value
public class PotionEffect {
    EffectType type;
    int duration;
    int amplifier;
    boolean ambient;
    boolean visible;

    public PotionEffect(EffectType type, int duration, int amplifier, boolean ambient, boolean visible) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public PotionEffect(EffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true);
    }
}
