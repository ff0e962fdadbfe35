package org.dravavex.api.level.gamerule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rule values of a level; a rule not set has its default.
 */
public final class GameRuleMap {

    private final Map<GameRule<?>, Object> values = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) this.values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value) {
        this.values.put(rule, value);
    }
}
