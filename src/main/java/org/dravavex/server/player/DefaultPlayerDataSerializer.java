/*
 * Stores each player's data as one compressed NBT file in a fixed directory, named after the key's
 * storage id. Reading and writing both go through RecoverableFiles with the same compressed-NBT
 * reader. The whole payload is encoded in memory before the file step starts.
 */
package org.dravavex.server.player;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.dravavex.api.util.PlayerDataKey;
import org.dravavex.api.util.PlayerDataSerializer;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.persistence.NbtFiles;
import org.dravavex.server.persistence.RecoverableFiles;

/**
 * The default player-data store: one compressed NBT {@code <storage id>.dat} file per player in
 * the given directory.
 */
@RequiredArgsConstructor
public class DefaultPlayerDataSerializer implements PlayerDataSerializer {

    private final Path directory;

    @Override
    public Optional<NbtMap> read(PlayerDataKey key) throws IOException {
        return RecoverableFiles.read(this.pathFor(key), NbtFiles::readCompressed);
    }

    @Override
    public void write(PlayerDataKey key, NbtMap data) throws IOException {
        // Encoding happens before RecoverableFiles is called, so an encoding failure throws before
        // the file step is reached.
        RecoverableFiles.write(this.pathFor(key), NbtFiles.encodeCompressed(data), NbtFiles::readCompressed);
    }

    private Path pathFor(PlayerDataKey key) {
        // A null key fails here with the message "key". For storage id abc, the path is the
        // directory joined with abc.dat.
        Preconditions.checkNotNull(key, "key");
        return this.directory.resolve(key.getStorageId() + ".dat");
    }
}
