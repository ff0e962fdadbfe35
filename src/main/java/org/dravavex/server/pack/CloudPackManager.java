/*
 * Holds the loaded resource packs keyed by UUID, and builds the pack packets sent to clients.
 * loadPacks fills the map, which the lookup and both packet builders then read. A pack enters the
 * map only after every pack it depends on is already there, so the map's insertion order puts
 * dependencies first. getPackByIdVersion resolves the id-and-version string a client sends;
 * createInfoPacket lists each pack with its size; createStackPacket lists the packs in load order
 * with the server's game version.
 */
package org.dravavex.server.pack;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.registry.ResourcePackRegistry;
import org.dravavex.protocol.bedrock.packet.ResourcePackStackPacket;
import org.dravavex.protocol.bedrock.packet.ResourcePacksInfoPacket;
import org.dravavex.server.CloudServer;

import tools.jackson.core.JacksonException;

/**
 * The resource packs the server offers to players.
 */
@Log4j2
@Singleton
public class CloudPackManager implements ResourcePackRegistry {

    private final CloudServer server;
    /**
     * Insertion order is kept, and the packet builders depend on it for the dependency order.
     */
    private final Map<UUID, CloudResourcePack> packs = new LinkedHashMap<>();

    @Inject
    public CloudPackManager(CloudServer server) {
        this.server = server;
    }

    /**
     * Loads the zips of the folder, made if missing, in name order. A zip that cannot be read, that
     * repeats a loaded pack's UUID or whose dependencies are not loaded before it is skipped with
     * the reason logged.
     */
    public void loadPacks(Path directory) {
        List<Path> zips;
        try {
            Files.createDirectories(directory);
            try (Stream<Path> files = Files.list(directory)) {
                // Only names ending in .zip are read, sorted by path. If a.zip depends on the pack
                // in b.zip, a.zip is read first, finds its dependency missing and is skipped, even
                // though b.zip loads after it.
                zips = files.filter(file -> file.getFileName().toString().endsWith(".zip")).sorted().toList();
            }
        } catch (IOException e) {
            // A folder that cannot be made or listed stops the whole load, rather than being
            // logged like a single bad zip.
            throw new UncheckedIOException("Unable to read the resource packs folder", e);
        }
        for (Path zip : zips) {
            try {
                CloudResourcePack pack = CloudResourcePack.load(zip);
                if (this.packs.containsKey(pack.getId())) {
                    // With a repeated UUID, the zip that comes first in name order wins.
                    throw new IllegalArgumentException("a pack with UUID " + pack.getId() + " is loaded already");
                }
                for (CloudPackDependency dependency : pack.getDependencies()) {
                    CloudResourcePack needed = this.packs.get(dependency.uuid());
                    // A dependency counts only if it is loaded with an equal version; a different
                    // version of the same pack does not satisfy it.
                    if (needed == null || !needed.getVersion().equals(dependency.version())) {
                        throw new IllegalArgumentException("it needs pack " + dependency.uuid() + " " + dependency.version());
                    }
                }
                this.packs.put(pack.getId(), pack);
                log.info("Loaded resource pack {} {} ({} bytes)", pack.getId(), pack.getVersion(), pack.getSize());
            } catch (IOException | IllegalArgumentException | JacksonException e) {
                log.error("Skipped resource pack {}: {}", zip.getFileName(), e.getMessage());
            }
        }
    }

    /**
     * The pack a client names as {@code <uuid>_<version>}, or null when none is loaded.
     */
    public @Nullable CloudResourcePack getPackByIdVersion(String idVersion) {
        // A UUID contains no underscore, so the first underscore splits the id from the version,
        // and the rest must equal the loaded pack's version string.
        int separator = idVersion.indexOf('_');
        if (separator < 0) {
            return null;
        }
        CloudResourcePack pack;
        try {
            pack = this.packs.get(UUID.fromString(idVersion.substring(0, separator)));
        } catch (IllegalArgumentException e) {
            return null;
        }
        return pack != null && pack.getVersion().toString().equals(idVersion.substring(separator + 1)) ? pack : null;
    }

    public ResourcePacksInfoPacket createInfoPacket(boolean required) {
        ResourcePacksInfoPacket packet = new ResourcePacksInfoPacket();
        packet.setForcedToAccept(required);
        for (CloudResourcePack pack : this.packs.values()) {
            packet.getResourcePackInfos().add(new ResourcePacksInfoPacket.Entry(pack.getId(), pack.getVersion().toString(), pack.getSize()));
        }
        return packet;
    }

    /**
     * The packs in load order, which puts each after the packs it depends on.
     */
    public ResourcePackStackPacket createStackPacket(boolean required) {
        ResourcePackStackPacket packet = new ResourcePackStackPacket();
        packet.setForcedToAccept(required);
        for (CloudResourcePack pack : this.packs.values()) {
            packet.getResourcePacks().add(new ResourcePackStackPacket.Entry(pack.getId().toString(), pack.getVersion().toString()));
        }
        packet.setGameVersion(this.server.getVersion());
        return packet;
    }
}
