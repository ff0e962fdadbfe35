/*
 * A two-valued block trait whose name is parsed into an Identifier once, at creation. Every
 * instance returns the same shared value list, so false is each boolean trait's default.
 */
package org.dravavex.api.block.trait;

import java.util.List;

import lombok.Getter;

import org.dravavex.api.util.Identifier;

/**
 * A trait that is off or on; its values are listed false first.
 */
@Getter
public final class BooleanBlockTrait implements BlockTrait<Boolean> {

    /**
     * List.of is immutable, so one list can serve all instances.
     */
    private static final List<Boolean> VALUES = List.of(false, true);

    private final Identifier name;

    private BooleanBlockTrait(Identifier name) {
        this.name = name;
    }

    public static BooleanBlockTrait of(String name) {
        return new BooleanBlockTrait(Identifier.parse(name));
    }

    @Override
    public Class<Boolean> getValueClass() {
        return Boolean.class;
    }

    @Override
    public List<Boolean> getPossibleValues() {
        return VALUES;
    }

    @Override
    public String toString() {
        return name.getName();
    }
}
