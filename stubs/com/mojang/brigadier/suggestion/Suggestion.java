// Stand-in for the command library, with only the members this server calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

public final class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Suggestion suggestion && suggestion.range.equals(range) && suggestion.text.equals(text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, text);
    }

    @Override
    public String toString() {
        // Prints the text and then its range. Brigadier prints Suggestion{range, text, tooltip},
        // and this stub has no tooltip.
        return text + range;
    }
}
