/*
 * Reads a JSON array into records through the server's shared mapper and checks that block states
 * are parsed from text, definitions are looked up in the block palette and colours come from hex
 * strings.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.server.block.BlockPalette;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerJsonTest {

    @TempDir
    Path directory;

    record Entry(BlockState block, BlockDefinition definition, Color color) {
    }

    @Test
    void blockStatesDefinitionsAndColoursAreReadFromJson() {
        // The server is only constructed, never started; the parse below relies on the registries
        // that construction sets up.
        new CloudServer(new ServerFileLayout(directory, directory.resolve("levels")), Map.of());
        List<Entry> entries = ServerJson.MAPPER.readValue("""
                [{"block": "minecraft:acacia_door{open_bit=true}", "definition": "stone", "color": "#11223344"},
                 {"block": "air", "definition": "air", "color": "#7fb238"}]""", new tools.jackson.core.type.TypeReference<List<Entry>>() {
        });
        assertSame(BlockTypes.ACACIA_DOOR, entries.get(0).block().getType());
        // The bare name "stone" resolves to the very same palette definition as stone's default
        // state.
        assertSame(BlockPalette.INSTANCE.getDefinition(BlockTypes.STONE.getDefaultState()), entries.get(0).definition());
        // Eight hex digits are read as red, green, blue and alpha: 11, 22, 33 and 44 in hex.
        assertEquals(new Color(0x11, 0x22, 0x33, 0x44), entries.get(0).color());
        // Six digits carry no alpha, so the result equals the opaque Color built from 0x7fb238.
        assertEquals(new Color(0x7fb238), entries.get(1).color());
    }
}
