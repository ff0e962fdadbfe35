/*
 * Turns a JSON string value into a block state by passing its text to the block state parser.
 */
package org.dravavex.server.block;

import org.dravavex.api.block.BlockState;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

/**
 * Reads a block state from JSON text such as {@code "minecraft:acacia_door{open_bit=true}"}.
 */
public class BlockStateDeserializer extends StdDeserializer<BlockState> {

    public BlockStateDeserializer() {
        super(BlockState.class);
    }

    @Override
    public BlockState deserialize(JsonParser p, DeserializationContext ctxt) {
        // How the text is read and any parsing error come wholly from BlockStateParser; nothing is
        // checked here.
        return BlockStateParser.parse(p.getValueAsString());
    }
}
