package org.dravavex.server.nbt.serializer;

import org.dravavex.api.entity.vehicle.BoatType;
import org.dravavex.server.entity.vehicle.VanillaBoats;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Serializes a {@link BoatType} as the int variant of its {@link VanillaBoats definition}.
 */
public class BoatTypeSerializer extends StdSerializer<BoatType> {

    public BoatTypeSerializer() {
        super(BoatType.class);
    }

    @Override
    public void serialize(BoatType value, JsonGenerator gen, SerializationContext provider) {
        // The variant is written as a plain number, which BoatTypeDeserializer accepts as any
        // Number and maps back through fromVariant.
        gen.writeNumber(VanillaBoats.definition(value).variant());
    }
}
