/*
 * Gives a plugin access to its bundled resources and to a config.yml in its data directory.
 * getConfig loads the file lazily through reloadConfig, which reads it with the
 * ConfigurationLoader and attaches the bundled /config.yml as defaults when one exists. saveConfig
 * writes the cached or freshly loaded configuration back. saveDefaultConfig copies the bundled
 * file out without overwriting an existing one.
 */
package org.dravavex.server.plugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationLoader;
import org.dravavex.api.plugin.PluginConfiguration;

public class CloudPluginConfiguration implements PluginConfiguration {
    private final ConfigurationLoader loader;
    private final Class<?> pluginClass;
    private final Path path;
    /**
     * Stays null until the first getConfig or reloadConfig call.
     */
    private Configuration configuration;

    public CloudPluginConfiguration(ConfigurationLoader loader, Class<?> pluginClass, Path directory) {
        this.loader = loader;
        this.pluginClass = pluginClass;
        // saveResource treats the parent of this path as the data directory.
        this.path = directory.resolve("config.yml");
    }

    @Override
    public InputStream getResource(String name) throws IOException {
        // Backslashes become slashes so that Windows-style names resolve on the classpath. A name
        // such as ../x.yml, or an absolute one, is refused before any lookup.
        String normalized = name.replace('\\', '/');
        Path relative = Path.of(normalized);
        if (normalized.isBlank() || relative.isAbsolute() || relative.normalize().startsWith("..")) {
            throw new IllegalArgumentException("Resource path must stay inside the plugin data directory");
        }
        return this.pluginClass.getResourceAsStream("/" + normalized);
    }

    @Override
    public void saveResource(String name, boolean replace) throws IOException {
        Path root = this.path.toAbsolutePath().getParent();
        // The name is resolved and normalized first, so a/../b.yml becomes root/b.yml, and the
        // result must still lie under the data directory.
        Path target = root.resolve(name.replace('\\', '/')).normalize();
        if (!target.startsWith(root)) {
            throw new IllegalArgumentException("Resource path escapes the plugin data directory");
        }
        try (InputStream input = this.getResource(name)) {
            // If the plugin does not bundle the resource, this fails before anything is written.
            if (input == null) {
                throw new FileNotFoundException("Plugin does not bundle " + name);
            }
            if (!replace && Files.exists(target)) {
                return;
            }
            Files.createDirectories(target.getParent());
            // The content is written to a temporary file in the target directory and then moved,
            // so a failed copy never leaves a partial target. Without replace, the move fails if
            // the target appeared in the meantime.
            Path temporary = Files.createTempFile(target.getParent(), "resource-", ".tmp");
            try {
                Files.copy(input, temporary, StandardCopyOption.REPLACE_EXISTING);
                if (replace) {
                    Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    Files.move(temporary, target);
                }
            } finally {
                // Removes the temporary file when the move did not happen; after a successful move
                // the file is already gone.
                Files.deleteIfExists(temporary);
            }
        }
    }

    @Override
    public Configuration getConfig() throws IOException {
        if (this.configuration == null) {
            this.reloadConfig();
        }
        return this.configuration;
    }

    @Override
    public void reloadConfig() throws IOException {
        // The file is loaded first. Defaults are attached only when the plugin bundles config.yml,
        // and the cached field is replaced only after both steps succeed.
        Configuration loaded = this.loader.load(this.path);
        try (InputStream input = this.pluginClass.getResourceAsStream("/config.yml")) {
            if (input != null) {
                Configuration defaults = this.loader.load(new InputStreamReader(input, StandardCharsets.UTF_8));
                loaded.setDefaults(defaults);
            }
        }
        this.configuration = loaded;
    }

    @Override
    public void saveConfig() throws IOException {
        this.loader.save(this.getConfig(), this.path);
    }

    @Override
    public void saveDefaultConfig() throws IOException {
        this.saveResource("config.yml", false);
    }
}
