package org.dravavex.api.plugin;

import java.util.Collection;
import java.util.Optional;

/**
 * The plugins the server has loaded.
 */
public interface PluginManager {

    Optional<PluginContainer> getPlugin(String name);

    Collection<PluginContainer> getAllPlugins();
}
