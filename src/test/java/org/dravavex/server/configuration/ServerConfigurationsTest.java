/*
 * Checks loading of the server configuration from a file layout: the first load writes the
 * properties, global and level default files with default values, a second load reads them back,
 * and a setting passed in the map that breaks its rule makes the load throw with the problem
 * described.
 */
package org.dravavex.server.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.configuration.type.LevelDimension;
import org.dravavex.server.configuration.validation.ConfigurationProblem;
import org.dravavex.server.configuration.validation.ConfigurationValidationException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerConfigurationsTest {

    @TempDir
    Path directory;

    @Test
    void firstStartCreatesTheFilesWithDefaults() throws Exception {
        ServerFileLayout layout = new ServerFileLayout(directory, directory.resolve("levels"));
        // The empty map adds no settings beyond those in the files.
        ServerConfigurations configuration = ServerConfigurations.load(layout, Map.of());

        // The properties file is read as lines, so this must match one whole line.
        assertTrue(Files.readAllLines(layout.properties()).contains("server-port=19132"));
        assertTrue(Files.readString(layout.global()).contains("rewind-history-size: 40"));
        assertTrue(Files.readString(layout.levelDefaults()).contains("per-tick: 4"));
        assertEquals(LevelDimension.OVERWORLD, configuration.getLevels().get("world").getDimension());
        assertEquals(70, configuration.getLevelConfiguration("world").getSpawnLimits().monsters());

        // Read back from the files at the next start.
        assertEquals(19132, ServerConfigurations.load(layout, Map.of()).getServerPort());
    }

    @Test
    void anInvalidSettingIsRefusedWithItsRule() {
        ServerFileLayout layout = new ServerFileLayout(directory, directory.resolve("levels"));
        // The map supplies server-port as 0, below the allowed range.
        ConfigurationValidationException refused = assertThrows(ConfigurationValidationException.class,
                () -> ServerConfigurations.load(layout, Map.of("server-port", "0")));

        // The problem records the key, the parsed value 0 and the rule text, and only the first
        // problem is compared.
        assertEquals(new ConfigurationProblem("server-port", 0, "must be finite and >= 1.0 and <= 65535.0"),
                refused.getProblems().getFirst());
    }
}
