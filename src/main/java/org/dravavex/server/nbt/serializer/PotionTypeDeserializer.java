/*
 * Reads a PotionType by taking the raw numeric tag from an NbtParser and resolving it with
 * NetworkUtils.potionFromNetwork. Non-numeric tags and other parsers are rejected with a
 * MismatchedInputException whose cause is an NbtKindMismatchException.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.potion.PotionType;
import org.dravavex.server.nbt.NbtKindMismatchException;
import org.dravavex.server.nbt.internal.NbtParser;
import org.dravavex.server.network.NetworkUtils;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;
import tools.jackson.databind.exc.MismatchedInputException;

/**
 * Deserializes a {@link PotionType} from its short network id.
 */
public class PotionTypeDeserializer extends StdDeserializer<PotionType> {

    public PotionTypeDeserializer() {
        super(PotionType.class);
    }

    @Override
    public PotionType deserialize(JsonParser p, DeserializationContext ctxt) {
        // A parser other than NbtParser leaves tag null, which is reported as "nothing".
        Object tag = p instanceof NbtParser parser ? parser.currentTag() : null;
        if (tag instanceof Number id) {
            p.skipChildren();
            // shortValue keeps only the low sixteen bits, so a stored 70000 is looked up as 4464
            // (70000 - 65536).
            return NetworkUtils.potionFromNetwork(id.shortValue());
        }
        // The message names the kind that was found, through NbtTags.describe.
        MismatchedInputException mismatch = MismatchedInputException.from(p, PotionType.class,
                "Cannot read a potion type from " + NbtTags.describe(tag) + ". "
                        + "Expected a short potion id");
        mismatch.initCause(new NbtKindMismatchException("Potion types are stored as short potion ids"));
        throw mismatch;
    }
}
