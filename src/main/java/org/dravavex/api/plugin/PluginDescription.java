package org.dravavex.api.plugin;

import java.util.List;
import java.util.Optional;

/**
 * What a plugin says of itself.
 */
public interface PluginDescription {

    String getName();

    String getVersion();

    Optional<String> getDescription();

    Optional<String> getUrl();

    List<String> getAuthors();
}
