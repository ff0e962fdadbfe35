package org.dravavex.api.plugin;

import java.io.IOException;
import java.io.InputStream;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.configuration.Configuration;

/**
 * A plugin's config.yml in its data folder, with the config.yml its jar bundles as defaults, and the
 * other files its jar bundles.
 */
public interface PluginConfiguration {

    /**
     * The bundled file, or null when the jar has none of the name.
     */
    @Nullable InputStream getResource(String name) throws IOException;

    /**
     * Copies the bundled file into the data folder; an existing copy is kept unless replaced.
     */
    void saveResource(String name, boolean replace) throws IOException;

    Configuration getConfig() throws IOException;

    void reloadConfig() throws IOException;

    void saveConfig() throws IOException;

    /**
     * Copies the bundled config.yml into the data folder unless it is there already.
     */
    void saveDefaultConfig() throws IOException;
}
