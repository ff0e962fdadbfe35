/*
 * Turns a potion effect into an NBT compound under the keys Id, Amplifier, Duration, Ambient and
 * ShowParticles, and reads one back from the same keys. The effect type is stored through its
 * network id.
 */
package org.dravavex.server.potion;

import lombok.experimental.UtilityClass;

import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.network.NetworkUtils;

/**
 * A potion effect as a compound: its effect id, amplifier, duration and whether it is ambient and
 * shows its particles.
 */
@UtilityClass
public class PotionEffectDataSerializer {

    public NbtMap serialize(PotionEffect effect) {
        // The amplifier is cast to a byte, so an amplifier of 200 is stored as -56.
        return NbtMap.builder()
                .putByte("Id", NetworkUtils.effectToNetwork(effect.getType()))
                .putByte("Amplifier", (byte) effect.getAmplifier())
                .putInt("Duration", effect.getDuration())
                .putBoolean("Ambient", effect.isAmbient())
                .putBoolean("ShowParticles", effect.isVisible())
                .build();
    }

    public PotionEffect deserialize(NbtMap tag) {
        EffectType type = NetworkUtils.effectFromNetwork(tag.getByte("Id"));
        if (type == null) {
            // An id with no known effect type is rejected rather than read as a null type.
            throw new IllegalArgumentException("Unknown effect id " + tag.getByte("Id"));
        }
        // A tag without ShowParticles reads as visible.
        return new PotionEffect(type, tag.getInt("Duration"), tag.getByte("Amplifier"), tag.getBoolean("Ambient"),
                !tag.containsKey("ShowParticles") || tag.getBoolean("ShowParticles"));
    }
}
