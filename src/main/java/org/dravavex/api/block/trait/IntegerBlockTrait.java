/*
 * Block traits over an inclusive integer range. The factory checks the bounds, and the constructor
 * expands them once into the boxed list that getPossibleValues returns.
 */
package org.dravavex.api.block.trait;

import java.util.List;
import java.util.stream.IntStream;

import lombok.Getter;
import lombok.Value;

import org.dravavex.api.util.Identifier;

/**
 * A trait over a contiguous range of integers, listed in ascending order.
 */
@Getter
public final class IntegerBlockTrait implements BlockTrait<Integer> {

    private final Identifier name;
    private final Range range;
    private final List<Integer> possibleValues;

    private IntegerBlockTrait(Identifier name, Range range) {
        this.name = name;
        this.range = range;
        // rangeClosed includes both ends, so a range of 0 to 15 yields 16 values, with 0, the
        // lowest, as the default.
        this.possibleValues = IntStream.rangeClosed(range.getStart(), range.getEnd()).boxed().toList();
    }

    public static IntegerBlockTrait from(String name, int start, int end) {
        // Equal bounds are allowed and give a single value; only a reversed range is refused.
        if (start > end) {
            throw new IllegalArgumentException("Empty range for trait " + name);
        }
        return new IntegerBlockTrait(Identifier.parse(name), new Range(start, end));
    }

    @Override
    public Class<Integer> getValueClass() {
        return Integer.class;
    }

    @Override
    public String toString() {
        return name.getName();
    }

    @Value
    public static class Range {
        int start;
        int end;
    }
}
