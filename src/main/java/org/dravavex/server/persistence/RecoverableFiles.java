/*
 * Reads and writes a file kept alongside a backup sibling named after it with an "_old" suffix. A
 * write first checks the current file with the caller's decoder: a readable file becomes the new
 * backup, while an unreadable one is copied aside and the backup is left untouched. A read tries
 * the file, then the backup; on recovery it copies the bad file aside and restores the backup's
 * bytes as the file. The decoder alone decides validity, and a runtime exception or null result
 * counts as invalid.
 */
package org.dravavex.server.persistence;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RecoverableFiles {

    public static <T> Optional<T> read(Path target, Decoder<T> decoder) throws IOException {
        Path backup = backup(target);
        // Empty only when both are absent; a missing target with a present backup fails the first
        // decode and falls through to recovery.
        if (Files.notExists(target) && Files.notExists(backup)) {
            return Optional.empty();
        }

        IOException primaryFailure;
        try {
            return Optional.of(decode(target, decoder));
        } catch (IOException exception) {
            primaryFailure = exception;
        }

        T recovered;
        try {
            recovered = decode(backup, decoder);
        } catch (IOException backupFailure) {
            primaryFailure.addSuppressed(backupFailure);
            // The backup failure is attached as suppressed, so both causes stay visible.
            throw new IOException("Neither primary nor backup data is usable: " + target, primaryFailure);
        }

        // The target may be absent when only the backup existed, leaving nothing to preserve.
        if (Files.exists(target)) {
            preserveCorrupt(target);
        }
        // Copies the backup's raw bytes rather than re-encoding the decoded value.
        AtomicFiles.write(target, Files.readAllBytes(backup));
        log.warn("Recovered {} from {}", target, backup);
        return Optional.of(recovered);
    }

    public static void write(Path target, byte[] content, Decoder<?> decoder) throws IOException {
        if (Files.exists(target)) {
            boolean valid;
            try {
                decode(target, decoder);
                valid = true;
            } catch (IOException exception) {
                valid = false;
                preserveCorrupt(target);
            }
            // Only a readable file is kept as the backup.
            if (valid) {
                AtomicFiles.write(backup(target), Files.readAllBytes(target));
            }
        }
        AtomicFiles.write(target, content);
    }

    private static Path backup(Path target) {
        return target.resolveSibling(target.getFileName() + "_old");
    }

    private static void preserveCorrupt(Path target) throws IOException {
        // A random suffix keeps each preserved copy from colliding with earlier ones, since
        // Files.copy without options refuses to overwrite.
        Path preserved = target.resolveSibling(target.getFileName() + ".corrupt-" + UUID.randomUUID());
        Files.copy(target, preserved);
        log.warn("Preserved corrupt data from {} as {}", target, preserved);
    }

    private static <T> T decode(Path path, Decoder<T> decoder) throws IOException {
        try {
            // A null result becomes a NullPointerException, which is then reported as invalid
            // data.
            return Objects.requireNonNull(decoder.read(path), "decoded data");
        } catch (RuntimeException exception) {
            throw new IOException("Invalid stored data: " + path, exception);
        }
    }

    @FunctionalInterface
    public interface Decoder<T> {
        T read(Path path) throws IOException;
    }
}
