package org.dravavex.server.network;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.level.gamerule.GameRule;
import org.dravavex.api.level.gamerule.GameRuleMap;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionType;
import org.dravavex.api.potion.PotionTypes;
import org.dravavex.protocol.bedrock.data.GameRuleData;
import org.dravavex.server.registry.CloudGameRuleRegistry;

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

    /**
     * Adds each rule of the registry with the level's value to the list.
     */
    public void gameRulesToNetwork(GameRuleMap rules, List<GameRuleData<?>> network) {
        for (GameRule<?> rule : CloudGameRuleRegistry.get().getRules()) {
            network.add(new GameRuleData<>(rule.getName(), rules.get(rule)));
        }
    }

    public @Nullable PotionType potionFromNetwork(int id) {
        return id >= 0 && id < PotionTypes.values().size() ? PotionTypes.values().get(id) : null;
    }
}
