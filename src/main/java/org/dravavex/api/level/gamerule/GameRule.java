package org.dravavex.api.level.gamerule;

/**
 * A level rule with its name and default value.
 */
public record GameRule<T>(String name, T defaultValue) {

    public String getName() {
        return this.name;
    }
}
