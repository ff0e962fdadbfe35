/*
 * Mirrors a JSON array file as an insertion-ordered map from a key, derived from each entry by the
 * supplied function, to that entry. Reads use a volatile unmodifiable map without locking. Every
 * change is synchronized, edits a copy, writes the whole list through AtomicFiles and only then
 * publishes the copy, so a failed save leaves memory unchanged. The constructor loads the file at
 * once, creating an empty array when it is absent, and both reading and writing are capped at one
 * mebibyte.
 */
package org.dravavex.server.persistence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import tools.jackson.core.util.DefaultIndenter;
import tools.jackson.core.util.DefaultPrettyPrinter;
import tools.jackson.core.util.Separators;
import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectWriter;
import tools.jackson.databind.json.JsonMapper;

public class StoredJsonList<K, E> {
    /**
     * 1024 * 1024 = 1,048,576 bytes, enforced on load and on save.
     */
    private static final int MAX_BYTES = 1024 * 1024;
    /**
     * Strict parsing: unknown properties, null for primitive fields and any content after the
     * array all fail.
     */
    private static final JsonMapper JSON = JsonMapper.builder()
            .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS)
            .build();
    /**
     * Two-space indentation with a newline per element, a space only after the colon in "name":
     * value, and empty arrays and objects printed as [] and {}.
     */
    private static final ObjectWriter WRITER = JSON.writer().with(new DefaultPrettyPrinter(new Separators()
            .withObjectNameValueSpacing(Separators.Spacing.AFTER)
            .withArrayEmptySeparator("")
            .withObjectEmptySeparator(""))
            .withArrayIndenter(new DefaultIndenter("  ", "\n"))
            .withObjectIndenter(new DefaultIndenter("  ", "\n")));

    private final Path path;
    /**
     * An array class such as Foo[].class lets the whole top-level JSON array be read in one call.
     */
    private final Class<E[]> entryType;
    private final Function<E, K> keys;
    /**
     * Volatile so lock-free readers see the map most recently published by a synchronized writer.
     */
    private volatile Map<K, E> entries = Map.of();

    public StoredJsonList(Path path, Class<E[]> entryType, Function<E, K> keys) {
        this.path = Objects.requireNonNull(path, "path");
        this.entryType = Objects.requireNonNull(entryType, "entryType");
        this.keys = Objects.requireNonNull(keys, "keys");
        // May write an empty file or throw if the existing file is unreadable or invalid.
        this.reload();
    }

    public boolean contains(K key) {
        return this.entries.containsKey(Objects.requireNonNull(key, "key"));
    }

    public Optional<E> get(K key) {
        return Optional.ofNullable(this.entries.get(Objects.requireNonNull(key, "key")));
    }

    public List<E> entries() {
        // Returns a snapshot in insertion order that later changes do not affect.
        return List.copyOf(this.entries.values());
    }

    public synchronized void add(E entry) {
        Map<K, E> replacement = new LinkedHashMap<>(this.entries);
        // An existing key keeps its position in the LinkedHashMap while its entry is replaced.
        replacement.put(Objects.requireNonNull(this.keys.apply(Objects.requireNonNull(entry, "entry")), "entry key"), entry);
        this.save(replacement);
        this.entries = Collections.unmodifiableMap(replacement);
    }

    public synchronized void remove(K key) {
        Objects.requireNonNull(key, "key");
        // Removing an absent key writes nothing.
        if (!this.entries.containsKey(key)) {
            return;
        }
        Map<K, E> replacement = new LinkedHashMap<>(this.entries);
        replacement.remove(key);
        this.save(replacement);
        this.entries = Collections.unmodifiableMap(replacement);
    }

    /**
     * The consumer edits a mutable copy that is saved whole; its keys are not checked against the
     * key function.
     */
    protected synchronized void update(Consumer<Map<K, E>> change) {
        Map<K, E> replacement = new LinkedHashMap<>(this.entries);
        change.accept(replacement);
        this.save(replacement);
        this.entries = Collections.unmodifiableMap(replacement);
    }

    public synchronized void replace(Collection<E> values) {
        Map<K, E> replacement = new LinkedHashMap<>();
        for (var entry : values) {
            Objects.requireNonNull(entry, "entry");
            K key = Objects.requireNonNull(this.keys.apply(entry), "entry key");
            // A repeated key fails before anything is written; for two entries sharing a key,
            // neither the file nor the map changes.
            if (replacement.putIfAbsent(key, entry) != null) {
                throw new IllegalArgumentException("Duplicate stored-list key: " + key);
            }
        }
        this.save(replacement);
        this.entries = Collections.unmodifiableMap(replacement);
    }

    public synchronized void reload() {
        if (!Files.exists(this.path)) {
            // An absent file is created holding an empty array.
            this.save(Map.of());
            this.entries = Map.of();
            return;
        }
        try (var input = Files.newInputStream(this.path)) {
            // Read one byte past the limit so oversized files are detected.
            var data = input.readNBytes(MAX_BYTES + 1);
            if (data.length > MAX_BYTES) {
                throw new IOException("Stored list exceeds " + MAX_BYTES + " bytes");
            }
            var loaded = JSON.readValue(data, this.entryType);
            // A bare JSON null reads as a null array rather than an empty one.
            if (loaded == null) {
                throw new IOException("Stored list must be a JSON array");
            }
            Map<K, E> replacement = new LinkedHashMap<>();
            for (var entry : loaded) {
                // One null element or repeated key rejects the whole file and keeps the previously
                // loaded entries.
                if (entry == null || replacement.putIfAbsent(Objects.requireNonNull(this.keys.apply(entry), "entry key"), entry) != null) {
                    throw new IOException("Stored list contains a null entry or duplicate key");
                }
            }
            this.entries = Collections.unmodifiableMap(replacement);
        } catch (IOException exception) {
            throw new UncheckedIOException("Unable to read stored list " + this.path, exception);
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException("Invalid stored list " + this.path + ": " + exception.getMessage(), exception);
        }
    }

    private void save(Map<K, E> values) {
        // Only the entries are written; keys are derived again from them on reload.
        var data = WRITER.writeValueAsBytes(values.values());
        // The size is checked before writing, so an oversized list never replaces the file.
        if (data.length > MAX_BYTES) {
            throw new IllegalArgumentException("Stored list exceeds " + MAX_BYTES + " bytes: " + this.path);
        }
        try {
            AtomicFiles.write(this.path, data);
        } catch (IOException exception) {
            throw new UncheckedIOException("Unable to save stored list " + this.path, exception);
        }
    }
}
