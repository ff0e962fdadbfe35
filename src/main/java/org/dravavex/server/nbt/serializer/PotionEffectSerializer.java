/*
 * Writes a PotionEffect as the compound produced by PotionEffectDataSerializer.serialize, the form
 * PotionEffectDeserializer reads back.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.potion.PotionEffectDataSerializer;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Serializes a {@link PotionEffect} as its compound, via {@link PotionEffectDataSerializer#serialize(PotionEffect)}.
 */
public class PotionEffectSerializer extends StdSerializer<PotionEffect> {

    public PotionEffectSerializer() {
        super(PotionEffect.class);
    }

    @Override
    public void serialize(PotionEffect value, JsonGenerator gen, SerializationContext provider) {
        // The compound is embedded as one object, so the generator must accept NBT values rather
        // than plain JSON tokens.
        gen.writeEmbeddedObject(PotionEffectDataSerializer.serialize(value));
    }
}
