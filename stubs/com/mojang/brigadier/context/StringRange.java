// Stand-in for the command library, with only the members this server calls.
package com.mojang.brigadier.context;

public final class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int position) {
        return new StringRange(position, position);
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringRange range && range.start == start && range.end == end;
    }

    @Override
    public int hashCode() {
        return 31 * start + end;
    }

    @Override
    public String toString() {
        // Prints as [start, end); Brigadier's own class prints StringRange{start=…, end=…}.
        return "[" + start + ", " + end + ")";
    }
}
