/*
 * Imports a Nukkit Anvil world by walking the regular *.mca files in the level's region directory
 * and turning every stored chunk into an ImportedChunk for a consumer the caller supplies.
 * visitChunks lists and sorts the region files first. It then works on a fresh virtual thread in
 * two passes: readPendingTicks gathers the scheduled ticks of every chunk into one
 * NukkitAnvilPendingTicks, and only after that is each chunk converted with that shared tick set.
 * Once conversion is done, requireConsumed is checked. loadLevelData reads level data separately
 * on the executor given to the constructor, and both entry points refuse to start once close has
 * set the closed flag.
 */
package org.dravavex.server.level.provider.anvil;

import com.google.common.base.Preconditions;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import javax.annotation.ParametersAreNonnullByDefault;

import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkBuilderFactory;
import org.dravavex.server.level.provider.ImportedChunk;
import org.dravavex.server.level.provider.LevelImportSource;
import org.dravavex.server.level.provider.migration.NukkitBlockStateConverter;
import org.dravavex.server.level.provider.migration.NukkitItemDataConverter;

@ParametersAreNonnullByDefault
public class NukkitAnvilLevelImportSource implements LevelImportSource {

    /**
     * Canonical real path of the level; region files are looked up beneath it.
     */
    private final Path levelPath;
    private final Path regionsPath;
    private final Executor executor;
    private final NukkitBlockStateConverter blocks;
    private final NukkitItemDataConverter items;
    /**
     * Volatile so a close on one thread is seen by later calls on another thread; it only blocks
     * new work and does not stop an import already running.
     */
    private volatile boolean closed;

    /**
     * toRealPath throws IOException when the level path does not exist, so a bad path fails here
     * before the region check.
     */
    public NukkitAnvilLevelImportSource(Path levelPath, Executor executor) throws IOException {
        this.executor = Objects.requireNonNull(executor, "executor");
        this.levelPath = levelPath.toRealPath();
        this.regionsPath = this.levelPath.resolve("region");
        if (!isImportSource(this.levelPath)) {
            throw new IOException("Import source has no Anvil region files: " + levelPath);
        }
        this.blocks = new NukkitBlockStateConverter();
        this.items = new NukkitItemDataConverter();
    }

    /**
     * Reports true as soon as one regular file matches *.mca in the region subdirectory; a missing
     * directory or one holding only non-regular entries gives false.
     */
    public static boolean isImportSource(Path levelPath) throws IOException {
        Path regions = levelPath.resolve("region");
        if (!Files.isDirectory(regions)) {
            return false;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(regions, "*.mca")) {
            for (Path file : files) {
                if (Files.isRegularFile(file)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public CompletableFuture<Void> visitChunks(CloudChunkBuilderFactory factory, Consumer<ImportedChunk> consumer) {
        this.checkForClosed();
        List<Path> paths;
        // The listing is done eagerly on the caller's thread, so a directory error comes back as
        // an already failed future rather than from the async task. Sorting fixes the order in
        // which chunks reach the consumer.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(this.regionsPath, "*.mca")) {
            paths = StreamSupport.stream(stream.spliterator(), false)
                    .filter(Files::isRegularFile)
                    .sorted()
                    .toList();
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }

        // Thread::startVirtualThread acts as the executor, so each call runs its whole import on
        // its own virtual thread rather than on the executor field.
        return CompletableFuture.runAsync(() -> {
            NukkitAnvilPendingTicks pendingTicks;
            try {
                // Ticks must all be collected before any chunk is converted, because the converter
                // draws on this shared tick set for every chunk.
                pendingTicks = this.readPendingTicks(paths);
            } catch (IOException failure) {
                throw new CompletionException("Unable to read Nukkit Anvil scheduled ticks", failure);
            }

            for (Path path : paths) {
                try (RegionFile regionFile = new RegionFile(path)) {
                    RegionChunkOrigin origin = RegionChunkOrigin.fromPath(path);
                    for (int x = 0; x < 32; x++) {
                        for (int z = 0; z < 32; z++) {
                            if (!regionFile.hasChunk(x, z)) {
                                continue;
                            }
                            int chunkX = origin.x() + x;
                            int chunkZ = origin.z() + z;
                            CloudChunkBuilder builder = factory.create(chunkX, chunkZ);
                            ByteBuf buffer = regionFile.readChunk(x, z);
                            // The ImportedChunk is closed by this try-with-resources right after
                            // the consumer returns. Any exception from conversion or from the
                            // consumer becomes an IOException naming the chunk and file, and that
                            // ends the whole import.
                            try (ImportedChunk imported = NukkitAnvilConverter.convertToCloudburst(
                                    builder,
                                    buffer,
                                    this.blocks,
                                    this.items,
                                    pendingTicks)) {
                                consumer.accept(imported);
                            } catch (IOException | RuntimeException failure) {
                                throw new IOException("Unable to import Nukkit Anvil chunk (" + chunkX + ", " + chunkZ +
                                        ") from " + path.getFileName(), failure);
                            } finally {
                                // Releases the region buffer whether conversion succeeded or not.
                                buffer.release();
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Wraps the first failure so the returned future completes exceptionally;
                    // later region files are not visited.
                    throw new CompletionException(exception);
                }
            }

            try {
                // Runs only after every chunk was converted, so it checks the tick set against the
                // whole world rather than one region.
                pendingTicks.requireConsumed();
            } catch (IOException failure) {
                throw new CompletionException(failure);
            }
        }, Thread::startVirtualThread);
    }

    /**
     * First pass: it reads every present chunk of every region and records its ticks under
     * absolute chunk coordinates, so the region files are opened twice per import.
     */
    private NukkitAnvilPendingTicks readPendingTicks(List<Path> paths) throws IOException {
        NukkitAnvilPendingTicks ticks = new NukkitAnvilPendingTicks(this.blocks);
        for (Path path : paths) {
            RegionChunkOrigin origin = RegionChunkOrigin.fromPath(path);
            try (RegionFile region = new RegionFile(path)) {
                for (int x = 0; x < 32; x++) {
                    for (int z = 0; z < 32; z++) {
                        if (!region.hasChunk(x, z)) {
                            continue;
                        }
                        ByteBuf buffer = region.readChunk(x, z);
                        try {
                            ticks.add(origin.x() + x, origin.z() + z, NukkitAnvilConverter.readChunk(buffer));
                        } catch (IOException | RuntimeException failure) {
                            throw new IOException("Invalid Nukkit Anvil ticks in chunk (" + (origin.x() + x) + ", " +
                                    (origin.z() + z) + ") from " + path.getFileName(), failure);
                        } finally {
                            buffer.release();
                        }
                    }
                }
            }
        }
        return ticks;
    }

    /**
     * Reads level data on the configured executor and starts from initialData; an IOException
     * becomes a CompletionException in the future.
     */
    @Override
    public CompletableFuture<CloudLevelData> loadLevelData(CloudLevelData initialData) {
        this.checkForClosed();
        return CompletableFuture.supplyAsync(() -> {
            try {
                return NukkitAnvilDataSerializer.INSTANCE.load(initialData, this.levelPath);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, this.executor);
    }

    /**
     * Only sets the flag; no region files stay open between calls, so nothing else needs
     * releasing.
     */
    @Override
    public void close() {
        this.closed = true;
    }

    private void checkForClosed() {
        Preconditions.checkState(!this.closed, "Import source is closed");
    }

    /**
     * Chunk coordinates of a region's corner, which is the region coordinate times 32, because
     * each region holds 32 by 32 chunks.
     */
    private record RegionChunkOrigin(int x, int z) {
        private static final Pattern PATTERN = Pattern.compile("^r\\.(-?[0-9]+)\\.(-?[0-9]+)\\.mca$");

        private static RegionChunkOrigin fromPath(Path regionPath) throws IOException {
            Matcher matcher = PATTERN.matcher(regionPath.getFileName().toString());
            if (!matcher.matches()) {
                throw new IOException("Invalid region file name: " + regionPath);
            }
            try {
                // For example, "r.-1.2.mca" gives an origin of (-32, 64), and local chunk (5, 0)
                // in it becomes chunk (-27, 64).
                int x = Math.multiplyExact(Integer.parseInt(matcher.group(1)), 32);
                int z = Math.multiplyExact(Integer.parseInt(matcher.group(2)), 32);
                return new RegionChunkOrigin(x, z);
            } catch (IllegalArgumentException | ArithmeticException failure) {
                throw new IOException("Region coordinates are out of range: " + regionPath, failure);
            }
        }
    }
}
