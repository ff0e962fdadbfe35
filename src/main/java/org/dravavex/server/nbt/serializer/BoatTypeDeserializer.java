/*
 * Reads a BoatType by taking the raw tag from an NbtParser and, when it is a number, mapping it
 * through VanillaBoats.fromVariant. Any other tag, or any parser that is not an NbtParser, ends in
 * a MismatchedInputException whose cause is an NbtKindMismatchException.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.entity.vehicle.BoatType;
import org.dravavex.server.entity.vehicle.VanillaBoats;
import org.dravavex.server.nbt.NbtKindMismatchException;
import org.dravavex.server.nbt.internal.NbtParser;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;
import tools.jackson.databind.exc.MismatchedInputException;

/**
 * Deserializes a {@link BoatType} from the int variant of its {@link VanillaBoats definition}.
 */
public class BoatTypeDeserializer extends StdDeserializer<BoatType> {

    public BoatTypeDeserializer() {
        super(BoatType.class);
    }

    @Override
    public BoatType deserialize(JsonParser p, DeserializationContext ctxt) {
        // Only NbtParser exposes the raw tag. With any other parser, tag is null and the input is
        // reported as "nothing".
        Object tag = p instanceof NbtParser parser ? parser.currentTag() : null;
        if (tag instanceof Number variant) {
            p.skipChildren();
            // Any Number kind is accepted; intValue truncates it, so a stored 2.0 selects variant
            // 2.
            return VanillaBoats.fromVariant(variant.intValue()).type();
        }
        // The Jackson exception carries the parser location, and the attached cause lets callers
        // tell a wrong tag kind apart from other input errors.
        MismatchedInputException mismatch = MismatchedInputException.from(p, BoatType.class,
                "Cannot read a boat type from " + NbtTags.describe(tag) + ". "
                        + "Expected an int variant");
        mismatch.initCause(new NbtKindMismatchException("Boat types are stored as int variants"));
        throw mismatch;
    }
}
