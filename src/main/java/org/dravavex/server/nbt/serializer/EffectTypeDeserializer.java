/*
 * Reads an EffectType by taking the raw numeric tag from an NbtParser and resolving it with
 * NetworkUtils.effectFromNetwork. Non-numeric tags and other parsers are rejected with a
 * MismatchedInputException whose cause is an NbtKindMismatchException.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.potion.EffectType;
import org.dravavex.server.nbt.NbtKindMismatchException;
import org.dravavex.server.nbt.internal.NbtParser;
import org.dravavex.server.network.NetworkUtils;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;
import tools.jackson.databind.exc.MismatchedInputException;

/**
 * Deserializes an {@link EffectType} from its int network id.
 */
public class EffectTypeDeserializer extends StdDeserializer<EffectType> {

    public EffectTypeDeserializer() {
        super(EffectType.class);
    }

    @Override
    public EffectType deserialize(JsonParser p, DeserializationContext ctxt) {
        // A parser that is not an NbtParser leaves tag null, so it is reported as "nothing".
        Object tag = p instanceof NbtParser parser ? parser.currentTag() : null;
        if (tag instanceof Number id) {
            p.skipChildren();
            // byteValue keeps only the low eight bits before the lookup, so an int 300 is looked
            // up as 44.
            return NetworkUtils.effectFromNetwork(id.byteValue());
        }
        // The message names the tag kind that was found, through NbtTags.describe.
        MismatchedInputException mismatch = MismatchedInputException.from(p, EffectType.class,
                "Cannot read an effect type from " + NbtTags.describe(tag) + ". "
                        + "Expected an int effect id");
        mismatch.initCause(new NbtKindMismatchException("Effect types are stored as int effect ids"));
        throw mismatch;
    }
}
