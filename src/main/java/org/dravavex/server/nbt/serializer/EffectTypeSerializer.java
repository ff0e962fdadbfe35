/*
 * Writes an EffectType as the number returned by NetworkUtils.effectToNetwork, the form
 * EffectTypeDeserializer reads back.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.potion.EffectType;
import org.dravavex.server.network.NetworkUtils;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Serializes an {@link EffectType} as its int network id.
 */
public class EffectTypeSerializer extends StdSerializer<EffectType> {

    public EffectTypeSerializer() {
        super(EffectType.class);
    }

    @Override
    public void serialize(EffectType value, JsonGenerator gen, SerializationContext provider) {
        // The cast picks the int overload of writeNumber; the reader later narrows the number with
        // byteValue.
        gen.writeNumber((int) NetworkUtils.effectToNetwork(value));
    }
}
