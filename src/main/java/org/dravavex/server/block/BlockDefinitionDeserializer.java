package org.dravavex.server.block;

import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

/**
 * Reads the palette definition of a block state written as JSON text, like
 * {@link BlockStateDeserializer}.
 */
public class BlockDefinitionDeserializer extends StdDeserializer<BlockDefinition> {

    public BlockDefinitionDeserializer() {
        super(BlockDefinition.class);
    }

    @Override
    public BlockDefinition deserialize(JsonParser p, DeserializationContext ctxt) {
        return BlockPalette.INSTANCE.getDefinition(BlockStateParser.parse(p.getValueAsString()));
    }
}
