/*
 * Reads a Skin by obtaining a compound through NbtTags.readTag and converting it with
 * SkinNbt.fromNbt.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.player.skin.Skin;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

/**
 * Deserializes a {@link Skin} from its compound, via {@link SkinNbt}.
 */
public class SkinDeserializer extends StdDeserializer<Skin> {

    public SkinDeserializer() {
        super(Skin.class);
    }

    @Override
    public Skin deserialize(JsonParser p, DeserializationContext ctxt) {
        // readTag takes the compound straight from an NbtParser, and otherwise binds an NbtMap
        // through the context.
        return SkinNbt.fromNbt(NbtTags.readTag(p, ctxt));
    }
}
