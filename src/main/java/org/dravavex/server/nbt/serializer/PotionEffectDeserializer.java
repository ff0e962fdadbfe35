/*
 * Reads a PotionEffect by taking the raw compound from an NbtParser and passing it to
 * PotionEffectDataSerializer.deserialize. Unlike SkinDeserializer, it has no fallback that binds
 * through the context, so any other parser, or any tag that is not a compound, fails with a
 * MismatchedInputException whose cause is an NbtKindMismatchException.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.potion.PotionEffect;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.nbt.NbtKindMismatchException;
import org.dravavex.server.nbt.internal.NbtParser;
import org.dravavex.server.potion.PotionEffectDataSerializer;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;
import tools.jackson.databind.exc.MismatchedInputException;

/**
 * Deserializes a {@link PotionEffect} from its compound, via {@link PotionEffectDataSerializer#deserialize(NbtMap)}.
 */
public class PotionEffectDeserializer extends StdDeserializer<PotionEffect> {

    public PotionEffectDeserializer() {
        super(PotionEffect.class);
    }

    @Override
    public PotionEffect deserialize(JsonParser p, DeserializationContext ctxt) {
        // With a parser other than NbtParser, tag stays null and the input is reported as
        // "nothing".
        Object tag = p instanceof NbtParser parser ? parser.currentTag() : null;
        if (tag instanceof NbtMap data) {
            p.skipChildren();
            // All validation of the compound's fields is left to PotionEffectDataSerializer.
            return PotionEffectDataSerializer.deserialize(data);
        }
        // The message names the kind that was found, such as a list of three values, through
        // NbtTags.describe.
        MismatchedInputException mismatch = MismatchedInputException.from(p, PotionEffect.class,
                "Cannot read a potion effect from " + NbtTags.describe(tag) + ". "
                        + "Expected a compound");
        mismatch.initCause(new NbtKindMismatchException("Potion effects are stored as compounds"));
        throw mismatch;
    }
}
