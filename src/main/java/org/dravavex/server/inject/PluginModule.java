/*
 * Configures a per-plugin injector. The plugin's own class is a singleton, its description, logger
 * and data directory are fixed instances, and one YAML configuration loader backs both the
 * ConfigurationLoader binding and the plugin's configuration object.
 */
package org.dravavex.server.inject;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

import java.nio.file.Path;

import lombok.RequiredArgsConstructor;

import org.dravavex.api.configuration.ConfigurationLoader;
import org.dravavex.api.plugin.PluginConfiguration;
import org.dravavex.api.plugin.PluginDescription;
import org.dravavex.server.CloudServer;
import org.dravavex.server.configuration.codec.ConfigurationResolvers;
import org.dravavex.server.configuration.file.YamlConfigurationLoader;
import org.dravavex.server.plugin.CloudPluginConfiguration;
import org.slf4j.Logger;

@RequiredArgsConstructor
public class PluginModule extends AbstractModule {

    private final PluginDescription description;
    private final Logger logger;
    private final Path dataDirectory;
    private final Class<?> pluginClass;

    @Override
    protected void configure() {
        // Singleton scope gives every injection point in this injector the same plugin object.
        this.bind(this.pluginClass).in(Scopes.SINGLETON);
        this.bind(PluginDescription.class).toInstance(this.description);
        this.bind(Logger.class).toInstance(this.logger);
        // Path is bound without a qualifier, so any unqualified Path injected here is the data
        // directory.
        this.bind(Path.class).toInstance(this.dataDirectory);
        // Each resolver fetches the server through CloudServer.getInstance() at lookup time, not
        // while configuring. The level resolver returns null when no loaded level has the given
        // id.
        var configurationLoader = new YamlConfigurationLoader(new ConfigurationResolvers(
                id -> CloudServer.getInstance().getLevels().stream().filter(level -> level.getId().equals(id)).findFirst().orElse(null),
                id -> CloudServer.getInstance().getBlockRegistry().getBlock(id),
                id -> CloudServer.getInstance().getOfflinePlayer(id),
                name -> CloudServer.getInstance().getOfflinePlayer(name)));
        this.bind(ConfigurationLoader.class).toInstance(configurationLoader);
        this.bind(PluginConfiguration.class).toInstance(new CloudPluginConfiguration(
                configurationLoader,
                this.pluginClass,
                this.dataDirectory
        ));
    }
}
