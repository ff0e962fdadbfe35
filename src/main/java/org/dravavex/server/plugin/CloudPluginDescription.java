package org.dravavex.server.plugin;

import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.plugin.PluginDescription;

/**
 * A plugin's plugin.yml: its name, version and main class, with an optional description, url and
 * list of authors.
 */
public record CloudPluginDescription(
        @Nullable String name,
        @Nullable String version,
        @Nullable String main,
        @Nullable String description,
        @Nullable String url,
        @Nullable List<String> authors) implements PluginDescription {

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public Optional<String> getDescription() {
        return Optional.ofNullable(this.description);
    }

    @Override
    public Optional<String> getUrl() {
        return Optional.ofNullable(this.url);
    }

    @Override
    public List<String> getAuthors() {
        return this.authors == null ? List.of() : this.authors;
    }
}
