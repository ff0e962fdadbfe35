/*
 * Tests plugin loading by compiling the bundled example plugin source with javac at run time and
 * packing it into a jar in the plugins folder. It adds three jars that must not load: one with no
 * main class, one whose main class is not in the jar, and one whose name contains a path step. It
 * then starts a server over a temporary folder and checks that only Hello loads, that its config
 * file is written, and that its block state survives a restart. The second test drives
 * CloudPluginConfiguration directly, with no server. The field running holds the last started
 * server so the after-each hook can close it.
 */
package org.dravavex.server.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.spi.ToolProvider;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.plugin.PluginContainer;
import org.dravavex.api.util.Direction;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.configuration.file.YamlConfigurationLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;

/**
 * Plugin jars in the plugins folder of a server, and a plugin's configuration.
 */
class PluginsTest {

    /**
     * A fresh folder for each test; it is the server's root, and the build folders and the plugins
     * folder are made inside it.
     */
    @TempDir
    Path directory;
    /**
     * Each start() call overwrites this, so in the restart test the second server is the one
     * closed after the test; the first is closed explicitly.
     */
    private CloudServer running;

    @AfterEach
    void closeServer() {
        // Stays null in tests that never call start(), such as the configuration test.
        if (this.running != null) {
            this.running.close();
        }
    }

    private CloudServer start() {
        // Levels are kept in a subfolder of the same temporary root, so a second start on the same
        // folder sees the files the first server left behind.
        this.running = new CloudServer(new ServerFileLayout(this.directory, this.directory.resolve("levels")), Map.of());
        this.running.start();
        return this.running;
    }

    /**
     * Runs a JDK tool in-process; orElseThrow fails the test if the runtime has no such tool, and
     * any exit code other than 0 fails it too. Arguments are turned into strings so Path values
     * can be passed as they are.
     */
    private static void run(String tool, Object... arguments) {
        String[] texts = Stream.of(arguments).map(Object::toString).toArray(String[]::new);
        assertEquals(0, ToolProvider.findFirst(tool).orElseThrow().run(System.out, System.err, texts));
    }

    /**
     * Each class's code source is the jar or folder it was loaded from; the paths are joined with
     * the platform separator, for example ':' on Unix.
     */
    private static String classPath(Class<?>... types) throws Exception {
        List<String> paths = new ArrayList<>();
        for (Class<?> type : types) {
            paths.add(Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
        }
        return String.join(File.pathSeparator, paths);
    }

    /**
     * The descriptor goes into a folder named after the jar, for example a.jar.files, and "-C
     * folder ." packs that folder's contents so plugin.yml sits at the jar's root.
     */
    private void jar(Path jar, String descriptor) throws Exception {
        Path folder = Files.createDirectories(this.directory.resolve(jar.getFileName() + ".files"));
        Files.writeString(folder.resolve("plugin.yml"), descriptor);
        run("jar", "cf", jar, "-C", folder, ".");
    }

    /**
     * Reflection is needed because HelloPlugin is compiled during the test and is not on the
     * test's own class path.
     */
    private static Object block(CloudServer server) throws Exception {
        Object plugin = server.getPluginManager().getPlugin("Hello").orElseThrow().getPlugin();
        return plugin.getClass().getMethod("getBlock").invoke(plugin);
    }

    @Test
    void theExamplePluginIsLoadedAtStartAndReadsItsBlockStateBackAfterARestart() throws Exception {
        Path example = Path.of(PluginsTest.class.getResource("/example-plugin").toURI());
        Path classes = Files.createDirectories(this.directory.resolve("hello"));
        // The class path holds only the locations of these three classes, which cover what the
        // example source compiles against.
        run("javac", "-d", classes, "-cp", classPath(BlockState.class, Logger.class, Inject.class), example.resolve("HelloPlugin.java"));
        Files.copy(example.resolve("plugin.yml"), classes.resolve("plugin.yml"));
        Files.copy(example.resolve("config.yml"), classes.resolve("config.yml"));
        Path plugins = Files.createDirectories(this.directory.resolve("plugins"));
        run("jar", "cf", plugins.resolve("hello.jar"), "-C", classes, ".");
        jar(plugins.resolve("a.jar"), "name: NoMain\nversion: 1\n");
        jar(plugins.resolve("b.jar"), "name: Absent\nversion: 1\nmain: org.example.Absent\n");
        // This jar holds only a descriptor, so the HelloPlugin class it names is not inside it.
        jar(plugins.resolve("c.jar"), "name: ../Hello\nversion: 1\nmain: org.example.hello.HelloPlugin\n");

        CloudServer server = start();
        // An exact one-element list, so none of the three extra jars may have registered a plugin.
        assertEquals(List.of("Hello"), server.getPluginManager().getAllPlugins().stream()
                .map(PluginContainer::getDescription).map(description -> description.getName()).toList());
        assertEquals(List.of("Alex"), server.getPluginManager().getPlugin("Hello").orElseThrow().getDescription().getAuthors());
        BlockState stored = BlockTypes.OAK_STAIRS.getDefaultState().withTrait(BlockTraits.DIRECTION, Direction.WEST)
                .withTrait(BlockTraits.IS_UPSIDE_DOWN, true);
        assertEquals(stored, block(server));
        // The bundled config.yml was copied, then saved again with the block.
        String config = Files.readString(plugins.resolve("Hello/config.yml"));
        assertTrue(config.contains("greeting: \"Hello from the example plugin\"") && config.contains("WEST"), config);

        // The second server starts on the same folder and must read the block back from the config
        // file that the first one saved.
        server.close();
        assertEquals(stored, block(start()));
    }

    @Test
    void aPluginConfigurationWithoutItsFileStartsEmptyAndStaysInItsFolder() throws Exception {
        // The test classes bundle no config.yml.
        var configuration = new CloudPluginConfiguration(new YamlConfigurationLoader(), PluginsTest.class, this.directory);
        // Paths that climb out of the plugin's folder are rejected, even when the climb follows a
        // normal step such as "a/..".
        assertThrows(IllegalArgumentException.class, () -> configuration.getResource("a/../../x"));
        assertThrows(IllegalArgumentException.class, () -> configuration.saveResource("../x", false));
        assertThrows(FileNotFoundException.class, configuration::saveDefaultConfig);

        configuration.getConfig().set("a.b", List.of(1, "two"));
        configuration.saveConfig();
        configuration.reloadConfig();
        assertEquals(List.of(1, "two"), configuration.getConfig().get("a.b"));
    }
}
