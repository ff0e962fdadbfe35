package org.dravavex.api.plugin;

/**
 * A loaded plugin: its description and its main class's instance.
 */
public interface PluginContainer {

    PluginDescription getDescription();

    Object getPlugin();
}
