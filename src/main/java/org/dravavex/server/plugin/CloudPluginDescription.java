package org.dravavex.server.plugin;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.plugin.PluginDescription;

/**
 * A plugin's plugin.yml: its name, version and main class, with an optional description, url and
 * list of authors; and the jar it came in.
 */
public record CloudPluginDescription(
        @Nullable String name,
        @Nullable String version,
        @Nullable String main,
        @Nullable String description,
        @Nullable String url,
        @Nullable List<String> authors,
        @JsonIgnore @Nullable Path path) implements PluginDescription {

    /**
     * The description of the plugin of a jar.
     */
    CloudPluginDescription in(Path jar) {
        return new CloudPluginDescription(this.name, this.version, this.main, this.description, this.url, this.authors, jar);
    }

    /**
     * A plugin's id is its name.
     */
    @Override
    public String getId() {
        return this.name;
    }

    @Override
    public Optional<Path> getPath() {
        return Optional.ofNullable(this.path);
    }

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
