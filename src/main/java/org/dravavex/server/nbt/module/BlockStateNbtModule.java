/*
 * Jackson support for BlockState, registered as one serializer and deserializer pair on a single
 * module. Writing depends on the property: Jackson calls createContextual for each property, which
 * returns a fresh serializer that records whether NbtShortBlockState is present. serialize then
 * embeds either the palette definition's state or the full form from the shared
 * BlockPalette.INSTANCE. Reading ignores the annotation: NbtTags.readTag obtains a compound and
 * BlockStateCodec.read turns it into a state.
 */
package org.dravavex.server.nbt.module;

import org.dravavex.api.block.BlockState;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.BlockStateCodec;
import org.dravavex.server.nbt.annotation.NbtShortBlockState;
import org.dravavex.server.nbt.serializer.NbtTags;

import tools.jackson.core.JsonGenerator;
import tools.jackson.core.JsonParser;
import tools.jackson.databind.BeanProperty;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ValueSerializer;
import tools.jackson.databind.deser.std.StdDeserializer;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Jackson support for a {@link BlockState}: written as its serialized form from
 * {@link BlockPalette#getSerialized(BlockState)}, or, with {@link NbtShortBlockState @NbtShortBlockState}, as the state
 * of its palette definition. Reading goes through {@link BlockStateCodec}.
 */
public class BlockStateNbtModule extends SimpleModule {

    public BlockStateNbtModule() {
        // Name under which the mapper knows this module; it differs from the server-types module's
        // name.
        super("cloudburst-block-state");
        // This default instance is the long-form serializer; Jackson replaces it per property
        // through createContextual.
        addSerializer(BlockState.class, new BlockStateSerializer());
        addDeserializer(BlockState.class, new BlockStateDeserializer());
    }

    private static final class BlockStateSerializer extends StdSerializer<BlockState> {
        /**
         * Fixed per instance, so annotated and unannotated properties each get their own
         * serializer rather than sharing mutable state.
         */
        private final boolean shortForm;

        BlockStateSerializer() {
            this(false);
        }

        private BlockStateSerializer(boolean shortForm) {
            super(BlockState.class);
            this.shortForm = shortForm;
        }

        @Override
        public ValueSerializer<?> createContextual(SerializationContext ctxt, BeanProperty property) {
            // Jackson passes a null property for values not reached through a bean property, such
            // as a root value, so those always use the long form.
            boolean shortForm = property != null && property.getAnnotation(NbtShortBlockState.class) != null;
            return new BlockStateSerializer(shortForm);
        }

        @Override
        public void serialize(BlockState value, JsonGenerator gen, SerializationContext provider) {
            // The chosen object is handed to the generator whole through writeEmbeddedObject
            // rather than being written as separate tokens.
            gen.writeEmbeddedObject(shortForm
                    ? BlockPalette.INSTANCE.getDefinition(value).getState()
                    : BlockPalette.INSTANCE.getSerialized(value));
        }
    }

    private static final class BlockStateDeserializer extends StdDeserializer<BlockState> {
        BlockStateDeserializer() {
            super(BlockState.class);
        }

        @Override
        public BlockState deserialize(JsonParser p, DeserializationContext ctxt) {
            // No contextual variant exists here, so every block state, however it was written, is
            // read through the same compound-to-codec path.
            return BlockStateCodec.read(NbtTags.readTag(p, ctxt));
        }
    }
}
