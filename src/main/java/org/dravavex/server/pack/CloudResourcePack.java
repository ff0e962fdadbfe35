package org.dravavex.server.pack;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.Getter;

import org.dravavex.api.util.SemVersion;
import org.dravavex.server.ServerJson;

import tools.jackson.databind.JsonNode;

/**
 * A resource pack: a zip whose {@code manifest.json} gives the pack's UUID and version in its
 * header, and the packs it depends on. Its bytes are sent as they are in the file.
 */
@Getter
public class CloudResourcePack {

    private final Path path;
    private final UUID id;
    private final SemVersion version;
    private final List<CloudPackDependency> dependencies;
    private final long size;
    /**
     * The SHA-256 of the file.
     */
    private final byte[] hash;

    private CloudResourcePack(Path path, UUID id, SemVersion version, List<CloudPackDependency> dependencies, long size,
                              byte[] hash) {
        this.path = path;
        this.id = id;
        this.version = version;
        this.dependencies = dependencies;
        this.size = size;
        this.hash = hash;
    }

    /**
     * Reads the pack's manifest; a zip without one, or whose header lacks a UUID or a version, is
     * refused.
     */
    public static CloudResourcePack load(Path path) throws IOException {
        JsonNode manifest;
        try (ZipFile zip = new ZipFile(path.toFile())) {
            ZipEntry entry = zip.getEntry("manifest.json");
            if (entry == null) {
                throw new IllegalArgumentException("the zip has no manifest.json");
            }
            try (InputStream input = zip.getInputStream(entry)) {
                manifest = ServerJson.MAPPER.readTree(input);
            }
        }
        JsonNode header = manifest.path("header");
        List<CloudPackDependency> dependencies = new ArrayList<>();
        // Dependencies on script modules name a module instead of a pack UUID; they are no packs.
        for (JsonNode dependency : manifest.path("dependencies")) {
            if (dependency.has("uuid")) {
                dependencies.add(new CloudPackDependency(uuid(dependency), version(dependency)));
            }
        }
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(path));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new CloudResourcePack(path, uuid(header), version(header), List.copyOf(dependencies), Files.size(path), hash);
    }

    private static UUID uuid(JsonNode node) {
        if (!node.path("uuid").isString()) {
            throw new IllegalArgumentException("manifest.json names no uuid");
        }
        return UUID.fromString(node.path("uuid").asString());
    }

    /**
     * A version is written as an array of three numbers, e.g. {@code [1, 0, 0]}.
     */
    private static SemVersion version(JsonNode node) {
        JsonNode version = node.path("version");
        if (!version.isArray() || version.size() != 3 || !version.get(0).isInt() || !version.get(1).isInt() || !version.get(2).isInt()) {
            throw new IllegalArgumentException("manifest.json gives no version of three numbers");
        }
        return new SemVersion(version.get(0).asInt(), version.get(1).asInt(), version.get(2).asInt());
    }

    /**
     * Up to {@code length} bytes of the file from the offset; fewer at its end.
     */
    public byte[] readChunk(long offset, int length) throws IOException {
        if (offset < 0 || offset >= this.size || length <= 0) {
            throw new IllegalArgumentException("No chunk of " + this.id + " at " + offset);
        }
        byte[] data = new byte[(int) Math.min(length, this.size - offset)];
        try (RandomAccessFile file = new RandomAccessFile(this.path.toFile(), "r")) {
            file.seek(offset);
            file.readFully(data);
        }
        return data;
    }
}
