/*
 * Captures a plugin's name, version, optional description, website and author list, and turns them
 * into chat lines. Request finds the plugin to report on, first by exact lookup and then by a
 * case-insensitive substring match over all plugins. Request resolves a report, and messages then
 * renders it.
 */
package org.dravavex.server.command.defaults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.dravavex.api.plugin.PluginContainer;
import org.dravavex.api.plugin.PluginDescription;
import org.dravavex.api.plugin.PluginManager;

public record PluginVersionReport(
        String name,
        String version,
        Optional<String> description,
        Optional<String> website,
        List<String> authors) {

    public PluginVersionReport {
        // List.copyOf makes the author list immutable and independent of the caller's list, and
        // throws on a null list or element.
        authors = List.copyOf(authors);
    }

    private static PluginVersionReport capture(PluginDescription metadata) {
        return new PluginVersionReport(metadata.getName(), metadata.getVersion(), metadata.getDescription(),
                metadata.getUrl(), metadata.getAuthors());
    }

    public List<Component> messages() {
        List<Component> lines = new ArrayList<>();
        // The name and version line always comes first, and the other lines follow only when they
        // have data.
        lines.add(Component.translatable("cloudburst.command.version.plugin", NamedTextColor.WHITE,
                Component.text(name, NamedTextColor.DARK_GREEN),
                Component.text(version, NamedTextColor.DARK_GREEN)));
        description.map(Component::text).ifPresent(lines::add);
        website.map(url -> Component.translatable("cloudburst.command.version.website", Component.text(url)))
                .ifPresent(lines::add);
        if (!authors.isEmpty()) {
            // One author uses the singular key, while ["A", "B"] uses the plural key with "A, B".
            String key = authors.size() == 1 ? "cloudburst.command.version.author" : "cloudburst.command.version.authors";
            lines.add(Component.translatable(key, Component.text(String.join(", ", authors))));
        }
        // The returned list is unmodifiable.
        return List.copyOf(lines);
    }

    public record Request(String pluginName) {

        Optional<PluginVersionReport> resolve(PluginManager plugins) {
            Optional<PluginContainer> exact = plugins.getPlugin(pluginName);
            if (exact.isPresent()) {
                return exact.map(plugin -> capture(plugin.getDescription()));
            }

            // If there is no exact match, the first plugin whose lowercased name contains the
            // lowercased request is chosen, so "ess" matches "Essentials". The order of
            // getAllPlugins decides which plugin wins when several match.
            String fragment = pluginName.toLowerCase(Locale.ROOT);
            return plugins.getAllPlugins().stream()
                    .map(PluginContainer::getDescription)
                    .filter(candidate -> candidate.getName().toLowerCase(Locale.ROOT).contains(fragment))
                    .findFirst()
                    .map(PluginVersionReport::capture);
        }
    }
}
