package org.dravavex.server.plugin;

import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.dravavex.api.plugin.PluginContainer;
import org.dravavex.api.plugin.PluginManager;

/**
 * The plugins of the server, by name.
 */
@Singleton
public class CloudPluginManager implements PluginManager {

    private final Map<String, PluginContainer> plugins = new LinkedHashMap<>();

    @Override
    public Optional<PluginContainer> getPlugin(String name) {
        return Optional.ofNullable(this.plugins.get(name));
    }

    @Override
    public Collection<PluginContainer> getAllPlugins() {
        return Collections.unmodifiableCollection(this.plugins.values());
    }
}
