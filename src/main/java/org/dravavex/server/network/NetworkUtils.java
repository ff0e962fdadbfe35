package org.dravavex.server.network;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionType;
import org.dravavex.api.potion.PotionTypes;

/**
 * The numbers the client and the stored data know server values by.
 */
@UtilityClass
public class NetworkUtils {

    /**
     * An effect's id counts from 1 in the order of {@link EffectTypes#values()}.
     */
    public byte effectToNetwork(EffectType type) {
        return (byte) (EffectTypes.values().indexOf(type) + 1);
    }

    public @Nullable EffectType effectFromNetwork(int id) {
        return id >= 1 && id <= EffectTypes.values().size() ? EffectTypes.values().get(id - 1) : null;
    }

    /**
     * A potion's id counts from 0 in the order of {@link PotionTypes#values()}.
     */
    public short potionToNetwork(PotionType type) {
        return (short) PotionTypes.values().indexOf(type);
    }

    public @Nullable PotionType potionFromNetwork(int id) {
        return id >= 0 && id < PotionTypes.values().size() ? PotionTypes.values().get(id) : null;
    }
}
