package org.dravavex.server.command.argument;

import java.util.Objects;

/**
 * One tag predicate of a selector.
 *
 * @param value the tag value.
 * @param inverted whether the predicate is negated.
 */
public record CloudSelectorTag(String value, boolean inverted) {

    /**
     * Creates a new tag predicate.
     *
     * @param value the tag value.
     * @param inverted whether the predicate is negated.
     */
    public CloudSelectorTag {
        // A null value fails at construction, so value() never returns null. An empty string is
        // still accepted.
        value = Objects.requireNonNull(value, "value");
    }
}
