// Stand-in for the command library, with only the members this server calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.Function;

public class DynamicCommandExceptionType {
    private final Function<Object, Message> function;

    public DynamicCommandExceptionType(Function<Object, Message> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object argument) {
        // Unlike Brigadier, the exception made here does not keep this type.
        return new CommandSyntaxException(function.apply(argument));
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object argument) {
        return new CommandSyntaxException(function.apply(argument), reader.getString(), reader.getCursor());
    }
}
