package org.dravavex.server.nbt.serializer;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.nbt.NbtMap;
import org.dravavex.server.nbt.internal.NbtParser;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;

/**
 * Helpers shared by the Jackson NBT deserializers of this package.
 */
@UtilityClass
public class NbtTags {

    /**
     * A readable description of a tag for error messages.
     */
    public String describe(Object tag) {
        // The null case is matched explicitly. Without it, a switch on a null tag throws
        // NullPointerException.
        return switch (tag) {
            case null -> "nothing";
            case List<?> list -> "a list of " + list.size() + " values";
            case NbtMap ignored -> "a compound";
            case Number ignored -> "a number";
            // Strings are quoted so empty or blank values stay visible in the message.
            case String string -> "\"" + string + "\"";
            default -> "an NBT " + tag.getClass().getSimpleName();
        };
    }

    /**
     * Reads the current value of {@code p} as an {@link NbtMap}, taking the tag across directly when a
     * {@link NbtParser} is underneath, or binding it through the context otherwise.
     */
    public NbtMap readTag(JsonParser p, DeserializationContext ctxt) {
        // The map is taken across directly and the parser moved past it, so no rebuild is needed.
        if (p instanceof NbtParser parser && parser.currentTag() instanceof NbtMap tag) {
            p.skipChildren();
            return tag;
        }
        // With any other parser, or a non-compound tag, the value is bound through whatever
        // deserializer the context has for NbtMap.
        return ctxt.readValue(p, NbtMap.class);
    }
}
