package org.dravavex.server.configuration.validation;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * One rejected setting: its path, the rejected value and the rule it breaks.
 */
public record ConfigurationProblem(String path, @Nullable Object value, String requirement) {

    @Override
    public String toString() {
        return this.path + " (" + this.value + ") " + this.requirement;
    }
}
