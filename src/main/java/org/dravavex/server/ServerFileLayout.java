/*
 * Maps a server root directory and a levels directory to the fixed paths of configuration, player
 * lists, logs and per-level data. Root-level paths resolve against directory exactly as given.
 * Per-level paths go through levelDirectory, which returns an absolute normalized folder and
 * rejects any name that would leave the levels directory.
 */
package org.dravavex.server;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Baseline file layout owned by the global runtime tree. {@code level-name} is strictly validated as a direct
 * child of the configured {@code levels} directory.
 */
public record ServerFileLayout(Path directory, Path levelsDirectory) {
    public ServerFileLayout {
        directory = Objects.requireNonNull(directory, "directory");
        levelsDirectory = Objects.requireNonNull(levelsDirectory, "levelsDirectory");
    }

    public Path properties() {
        return directory.resolve("server.properties");
    }

    public Path global() {
        return directory.resolve("config/cloudburst-global.yml");
    }

    public Path levelDefaults() {
        return directory.resolve("config/cloudburst-level-defaults.yml");
    }

    public Path level(String name) {
        return levelDirectory(name).resolve("cloudburst-level.yml");
    }

    /**
     * playerData and savedData live under the named primary level's folder, so they pass the same
     * name check as level.
     */
    public Path playerData(String primaryLevel) {
        return levelDirectory(primaryLevel).resolve("playerdata");
    }

    public Path savedData(String primaryLevel) {
        return levelDirectory(primaryLevel).resolve("data");
    }

    public Path userCache() {
        return directory.resolve("usercache.json");
    }

    public Path operators() {
        return directory.resolve("ops.json");
    }

    public Path whitelist() {
        return directory.resolve("whitelist.json");
    }

    public Path playerBans() {
        return directory.resolve("banned-players.json");
    }

    public Path ipBans() {
        return directory.resolve("banned-ips.json");
    }

    public Path latestLog() {
        return directory.resolve("logs/latest.log");
    }

    public Path resourcePacks() {
        return directory.resolve("resource_packs");
    }

    public Path crashReports() {
        return directory.resolve("crash-reports");
    }

    /**
     * Accepts only a name that resolves to a direct child of the absolute levels root: "world"
     * gives root/world, "a/b" fails the single-name check, and "." or ".." normalize to the root
     * or its parent, whose parent is not the root, so both throw.
     */
    private Path levelDirectory(String name) {
        Objects.requireNonNull(name, "name");
        Path id = Path.of(name);
        Path root = levelsDirectory.toAbsolutePath().normalize();
        Path folder = root.resolve(name).normalize();
        if (name.isBlank() || id.isAbsolute() || id.getNameCount() != 1 || !root.equals(folder.getParent())) {
            throw new IllegalArgumentException("Level ID must be a single directory name: " + name);
        }
        return folder;
    }
}
