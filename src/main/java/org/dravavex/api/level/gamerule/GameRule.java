package org.dravavex.api.level.gamerule;

import lombok.Getter;

/**
 * A level rule with its name and default value.
 */
@Getter
public final class GameRule<T extends Comparable<T>> {

    private final String name;
    private final T defaultValue;

    public GameRule(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /**
     * The value as rule values are written.
     */
    public String serialize(T value) {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
