/*
 * Converts a saved world into native LevelDB storage inside a staging area, then publishes the
 * result and logs per-world chunk counts, elapsed time and the retained backup name. importLevel
 * handles one dimension from a chosen import format. importDimensions reads one LevelDB world and
 * writes each requested dimension as its own level. Both route every dimension through
 * convertDimension, which loads level data, applies the request's settings and, unless the
 * dimension has no stored chunks, runs a chunk conversion against a level built from a child
 * injector. Publishing happens only after every conversion has returned without throwing.
 */
package org.dravavex.server.level;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import lombok.experimental.UtilityClass;
import lombok.extern.log4j.Log4j2;

import org.dravavex.server.CloudServer;
import org.dravavex.server.inject.LevelModule;
import org.dravavex.server.level.provider.LevelImportFormat;
import org.dravavex.server.level.provider.LevelImportSource;
import org.dravavex.server.level.provider.leveldb.LevelDBProvider;
import org.dravavex.server.level.provider.migration.LevelDBImportProfile;
import org.dravavex.server.level.provider.migration.LevelDBImportSource;
import org.dravavex.server.level.provider.migration.StagedLevelImport;

/**
 * Converts an external world into Cloudburst's native LevelDB format.
 */
@UtilityClass
@Log4j2
public class CloudLevelImporter {

    public void importLevel(CloudServer server, Path levelsPath, CloudLevelLoadRequest request,
                            LevelImportFormat format, Path sourcePath, Executor executor) throws IOException {
        long started = System.nanoTime();
        log.info("Converting world '{}' from {}", request.id(), format.getDisplayName());

        int chunks;
        Path backup;
        try (StagedLevelImport staging = new StagedLevelImport(levelsPath, request.id(), sourcePath)) {
            // The source is opened with Runnable::run so its work runs on the calling thread, and
            // it is closed before staging.publish is called.
            try (LevelImportSource source = format.open(sourcePath, request.dimension(),
                    request.importProfile(), Runnable::run)) {
                chunks = convertDimension(server, request, source, staging.stagingRoot(), executor, false);
            }
            backup = staging.publish();
        }

        logCompletion(request.id(), Map.of(request.id(), chunks), backup, started);
    }

    public void importDimensions(CloudServer server, Path levelsPath, List<CloudLevelLoadRequest> requests,
                                 Path sourcePath, Executor executor) throws IOException {
        // The first request must be dimension 0 and no dimension may repeat: [0, 1, 2] passes, [1,
        // 0] fails on the first check, and [0, 1, 1] fails because only 2 of 3 dimensions are
        // distinct.
        if (requests.isEmpty() || requests.getFirst().dimension() != 0 || requests.stream()
                .map(CloudLevelLoadRequest::dimension).distinct().count() != requests.size()) {
            throw new IllegalArgumentException("Combined import requires an Overworld followed by distinct dimensions");
        }

        long started = System.nanoTime();
        Map<String, Integer> chunks = new LinkedHashMap<>();
        Path backup;
        try (StagedLevelImport staging = new StagedLevelImport(levelsPath,
                requests.stream().map(CloudLevelLoadRequest::id).toList(), sourcePath)) {
            log.info("Importing world '{}'", requests.getFirst().id());
            // One reader is opened at dimension 0 with the Bedrock profile, and each request gets
            // a per-dimension view of it through forDimension.
            try (LevelDBImportSource world = new LevelDBImportSource(sourcePath, 0,
                    LevelDBImportProfile.BEDROCK, Runnable::run)) {
                Set<Integer> storedDimensions = world.storedDimensions();
                for (CloudLevelLoadRequest request : requests) {
                    try (var source = world.forDimension(request.dimension())) {
                        // A dimension missing from the stored set is still written, with level
                        // data but zero chunks, so it can be generated later.
                        boolean emptyDimension = !storedDimensions.contains(request.dimension());
                        if (emptyDimension) {
                            // dimensionName throws for any dimension other than 0, 1 or 2, so such
                            // a request fails here before any conversion.
                            log.info("Preparing world '{}' ({}, no saved chunks)", request.id(),
                                    dimensionName(request.dimension()));
                        } else {
                            log.info("Converting world '{}' ({})", request.id(),
                                    dimensionName(request.dimension()));
                        }
                        int count = convertDimension(server, request, source, staging.stagingRoot(), executor,
                                emptyDimension);
                        chunks.put(request.id(), count);
                    }
                }
            }
            backup = staging.publish();
        }
        logCompletion(requests.getFirst().id(), chunks, backup, started);
    }

    private void logCompletion(String sourceId, Map<String, Integer> chunks, Path backup, long started) {
        chunks.forEach((id, count) -> {
            // A count of zero, as produced for an empty dimension or a source with no chunks, is
            // reported as prepared rather than converted.
            if (count == 0) {
                log.info("Prepared world '{}' for generation", id);
            } else {
                log.info("Converted world '{}' ({} chunks)", id, count);
            }
        });
        // Locale.ROOT keeps the decimal separator a period, so 2_500_000_000 ns elapsed prints as
        // 2.50.
        String elapsed = String.format(Locale.ROOT, "%.2f",
                (System.nanoTime() - started) / 1_000_000_000.0d);
        log.info("World import completed in {} s", elapsed);
        log.info("Original world '{}' retained as '{}'", sourceId, backup.getFileName());
    }

    private String dimensionName(int dimension) {
        return switch (dimension) {
            case 0 -> "Overworld";
            case 1 -> "Nether";
            case 2 -> "End";
            default -> throw new IllegalArgumentException("Unknown dimension: " + dimension);
        };
    }

    private int convertDimension(CloudServer server, CloudLevelLoadRequest request,
                                 LevelImportSource source,
                                 Path stagingRoot, Executor executor, boolean emptyDimension) throws IOException {
        CloudLevelData initial = request.createInitialData(server.getLevelDefaults());
        // join blocks until the source has produced level data, starting from the request's
        // defaults.
        CloudLevelData data = source.loadLevelData(initial).join();
        // The request's id, dimension and generator settings override whatever the source stored.
        data.setName(request.id());
        data.setDimension(request.dimension());
        data.setGenerator(request.generator());
        data.setGeneratorOptions(request.generatorOptions());
        // Non-Overworld dimensions keep the spawn from the request defaults instead of the loaded
        // one.
        if (request.dimension() != 0) {
            data.setSpawn(initial.getSpawn());
        }

        try (LevelDBProvider destination = new LevelDBProvider(request.id(), stagingRoot, data, executor)) {
            int chunks = 0;
            if (!emptyDimension) {
                // The converter needs a CloudLevel bound to this destination and data, obtained
                // from a child injector built with a LevelModule for this id.
                CloudLevel level = server.getInjector().createChildInjector(
                        new LevelModule(request.id(), destination, data)
                ).getInstance(CloudLevel.class);
                chunks = new CloudLevelConverter(source, destination, level).convert().join();
            }
            // Level data is saved in both branches, so an empty dimension still ends up with
            // stored level data.
            destination.saveLevelData(data).join();
            return chunks;
        }
    }
}
