/*
 * Offers a fixed set of seven game rules through a single shared instance.
 */
package org.dravavex.server.registry;

import java.util.Collection;
import java.util.List;

import org.dravavex.api.level.gamerule.GameRule;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.registry.GameRuleRegistry;

public final class CloudGameRuleRegistry implements GameRuleRegistry {

    private static final CloudGameRuleRegistry INSTANCE = new CloudGameRuleRegistry();

    private CloudGameRuleRegistry() {
    }

    public static CloudGameRuleRegistry get() {
        return INSTANCE;
    }

    public Collection<GameRule<?>> getRules() {
        // A new immutable list on each call, always these same seven rules.
        return List.of(GameRules.DO_DAYLIGHT_CYCLE, GameRules.DO_ENTITY_DROPS, GameRules.DO_FIRE_TICK, GameRules.DO_MOB_LOOT,
                GameRules.DO_TILE_DROPS, GameRules.MOB_GRIEFING, GameRules.NATURAL_REGENERATION);
    }
}
