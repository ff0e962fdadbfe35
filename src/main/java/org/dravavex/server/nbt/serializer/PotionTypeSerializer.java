/*
 * Writes a PotionType as the number returned by NetworkUtils.potionToNetwork, the form
 * PotionTypeDeserializer reads back.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.potion.PotionType;
import org.dravavex.server.network.NetworkUtils;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Serializes a {@link PotionType} as its short network id.
 */
public class PotionTypeSerializer extends StdSerializer<PotionType> {

    public PotionTypeSerializer() {
        super(PotionType.class);
    }

    @Override
    public void serialize(PotionType value, JsonGenerator gen, SerializationContext provider) {
        // The writeNumber overload follows potionToNetwork's return type; the reader accepts any
        // number and narrows it to a short.
        gen.writeNumber(NetworkUtils.potionToNetwork(value));
    }
}
