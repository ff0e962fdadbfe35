/*
 * Opens a LevelDB world through an offline snapshot of the source directory and serves it as an
 * import source for a single dimension. The constructor checks the dimension, opens the snapshot's
 * db folder and builds a chunk reader over it with fresh block and item converters. loadLevelData
 * runs on the supplied executor, and visitChunks runs on a new virtual thread. Both take this
 * instance's lock and check that it is open, so they run one at a time and never overlap close.
 * close releases the database and then the snapshot, and later calls do nothing.
 */
package org.dravavex.server.level.provider.migration;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.daporkchop.ldbjni.LevelDB;

import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkBuilderFactory;
import org.dravavex.server.level.provider.ImportedChunk;
import org.dravavex.server.level.provider.LevelImportSource;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBDataSerializer;
import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Options;

public class NukkitLevelDBImportSource implements LevelImportSource {
    private final OfflineLevelDBSnapshot snapshot;
    private final DB database;
    private final NukkitLevelDBChunkReader reader;
    private final int dimension;
    private final Executor executor;
    private boolean closed;

    public NukkitLevelDBImportSource(Path source, int dimension, Executor executor) throws IOException {
        // Only dimensions 0, 1 and 2 are accepted, and any other value fails before the snapshot
        // is made.
        if (dimension < 0 || dimension > 2) {
            throw new IllegalArgumentException("Unknown Nukkit dimension: " + dimension);
        }
        this.executor = Objects.requireNonNull(executor, "executor");
        this.dimension = dimension;
        NukkitBlockStateConverter blocks = new NukkitBlockStateConverter();
        NukkitItemDataConverter items = new NukkitItemDataConverter();
        this.snapshot = new OfflineLevelDBSnapshot(source);
        // The database is held in a local so that the catch block can close it if the reader
        // constructor throws after the open succeeded.
        DB database = null;
        try {
            // createIfMissing(false) makes a missing db folder an error instead of an empty new
            // database.
            database = LevelDB.PROVIDER.open(this.snapshot.path().resolve("db").toFile(), new Options()
                    .createIfMissing(false)
                    .compressionType(CompressionType.ZLIB_RAW)
                    .maxOpenFiles(64));
            this.database = database;
            this.reader = new NukkitLevelDBChunkReader(database, dimension, blocks, items);
        } catch (IOException | RuntimeException failure) {
            if (database != null) {
                try {
                    database.close();
                } catch (IOException cleanup) {
                    failure.addSuppressed(cleanup);
                }
            }
            try {
                this.snapshot.close();
            } catch (IOException cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
    }

    @Override
    public CompletableFuture<CloudLevelData> loadLevelData(CloudLevelData initialData) {
        Objects.requireNonNull(initialData, "initialData");
        return CompletableFuture.supplyAsync(() -> {
            synchronized (this) {
                checkOpen();
                try {
                    // A missing level.dat becomes an IOException, and the loaded data is then
                    // forced to this source's dimension.
                    CloudLevelData data = LevelDBDataSerializer.INSTANCE.load(initialData, snapshot.path())
                            .orElseThrow(() -> new IOException("Nukkit level.dat is missing"));
                    data.setDimension(dimension);
                    return data;
                } catch (IOException failure) {
                    // Wrapping in CompletionException completes the returned future exceptionally
                    // with the IOException as its cause.
                    throw new CompletionException(failure);
                }
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Void> visitChunks(CloudChunkBuilderFactory factory, Consumer<ImportedChunk> consumer) {
        Objects.requireNonNull(factory, "factory");
        Objects.requireNonNull(consumer, "consumer");
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                checkOpen();
                // One chunk owns many keys, one per record tag and one per section. This set makes
                // sure each address is passed on only at the first key seen for it.
                Set<NukkitLevelDBKeys.ChunkAddress> visited = new HashSet<>();
                try (DBIterator iterator = database.iterator()) {
                    iterator.seekToFirst();
                    while (iterator.hasNext()) {
                        Optional<NukkitLevelDBKeys.ChunkAddress> address =
                                NukkitLevelDBKeys.chunk(iterator.next().getKey());
                        // Keys that are not chunk keys, keys of another dimension and addresses
                        // already handled are skipped.
                        if (address.isEmpty() || address.get().dimension() != dimension || !visited.add(address.get())) {
                            continue;
                        }
                        NukkitLevelDBKeys.ChunkAddress chunk = address.get();
                        CloudChunkBuilder builder = factory.create(chunk.x(), chunk.z());
                        // The destination level must have the same dimension as this source, or
                        // the whole visit fails.
                        if (builder.getLevel().getDimension() != dimension) {
                            throw new IOException("Import source and destination dimensions do not match");
                        }
                        // Each imported chunk is closed as soon as the consumer returns, so the
                        // consumer must finish with it inside accept.
                        try (ImportedChunk imported = reader.read(builder)) {
                            consumer.accept(imported);
                        }
                    }
                } catch (IOException failure) {
                    // Only IOExceptions get this message. Runtime exceptions from the factory,
                    // reader or consumer fail the future as they are.
                    throw new CompletionException("Unable to import Nukkit LevelDB dimension " + dimension, failure);
                }
            }
        }, Thread::startVirtualThread);
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // The flag is set before anything is closed, so a later call returns even if this one
        // throws. The snapshot is closed whether or not the database closes cleanly.
        closed = true;
        try {
            database.close();
        } catch (IOException failure) {
            try {
                snapshot.close();
            } catch (IOException cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
        snapshot.close();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Import source is closed");
        }
    }
}
