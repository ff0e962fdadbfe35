package org.dravavex.api.plugin;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * What a plugin says of itself.
 */
public interface PluginDescription {

    String getId();

    String getName();

    String getVersion();

    Optional<String> getDescription();

    Optional<String> getUrl();

    List<String> getAuthors();

    /**
     * The file the plugin was loaded from.
     */
    Optional<Path> getPath();
}
