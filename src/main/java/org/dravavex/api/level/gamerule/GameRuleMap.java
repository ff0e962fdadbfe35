package org.dravavex.api.level.gamerule;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rule values of a level; a rule not set has its default.
 */
public final class GameRuleMap {

    private final Map<GameRule<?>, Object> values = new ConcurrentHashMap<>();

    public <T extends Comparable<T>> T get(GameRule<T> rule) {
        return find(rule).orElse(rule.getDefaultValue());
    }

    /**
     * The value set for the level, if any.
     */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> Optional<T> find(GameRule<T> rule) {
        return Optional.ofNullable((T) this.values.get(rule));
    }

    public <T extends Comparable<T>> void set(GameRule<T> rule, T value) {
        this.values.put(rule, value);
    }
}
