// Stand-in for the command library, with only the members this server calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Objects;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = Objects.requireNonNull(literal, "literal");
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    LiteralArgumentBuilder<S> self() {
        return this;
    }

    @Override
    public LiteralCommandNode<S> build() {
        // The node gets no redirect, modifier or fork, which Brigadier's builder passes on.
        return withChildren(new LiteralCommandNode<>(literal, command, requirement));
    }
}
