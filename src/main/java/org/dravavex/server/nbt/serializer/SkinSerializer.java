/*
 * Writes a Skin as the compound returned by SkinNbt.toNbt, the form SkinDeserializer reads back.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.player.skin.Skin;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Serializes a {@link Skin} as its compound, via {@link SkinNbt#toNbt(Skin)}.
 */
public class SkinSerializer extends StdSerializer<Skin> {

    public SkinSerializer() {
        super(Skin.class);
    }

    @Override
    public void serialize(Skin value, JsonGenerator gen, SerializationContext provider) {
        // The compound is embedded whole rather than written field by field.
        gen.writeEmbeddedObject(SkinNbt.toNbt(value));
    }
}
