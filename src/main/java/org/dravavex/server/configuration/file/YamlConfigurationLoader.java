/*
 * Reads YAML with a shared Jackson mapper into a map of top-level keys and sets each on a fresh
 * MemoryConfiguration under a one-key path. Saving serializes the configuration's own values and
 * hands the text to AtomicFiles. encode and decode look up a codec by class in the registry held
 * by this loader. The no-argument constructor registers no codecs, so both then throw; the
 * resolver constructor registers the block state and item stack codecs.
 */
package org.dravavex.server.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationCodec;
import org.dravavex.api.configuration.ConfigurationCodecRegistry;
import org.dravavex.api.configuration.ConfigurationLoader;
import org.dravavex.api.configuration.ConfigurationPath;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.configuration.codec.BlockStateConfigurationCodec;
import org.dravavex.server.configuration.codec.ConfigurationResolvers;
import org.dravavex.server.configuration.codec.ItemConfigurationCodec;
import org.dravavex.server.persistence.AtomicFiles;

import tools.jackson.core.type.TypeReference;
import tools.jackson.dataformat.yaml.YAMLMapper;

/**
 * Reads YAML documents into {@link MemoryConfiguration}s and writes them back. Comments are not
 * kept. With resolvers, block states are stored through {@link BlockStateConfigurationCodec} and
 * item stacks through {@link ItemConfigurationCodec}.
 */
public class YamlConfigurationLoader implements ConfigurationLoader {

    private static final YAMLMapper YAML = new YAMLMapper();
    /**
     * The TypeReference keeps the generic type, so the top level reads as Map<String, Object>.
     */
    private static final TypeReference<Map<String, Object>> DOCUMENT = new TypeReference<>() {
    };

    private final ConfigurationCodecRegistry codecs;

    public YamlConfigurationLoader() {
        // With an empty map, getCodec finds nothing for any type.
        this.codecs = new Codecs(Map.of());
    }

    public YamlConfigurationLoader(ConfigurationResolvers resolvers) {
        // The item codec is handed this loader itself.
        this.codecs = new Codecs(Map.of(BlockState.class, new BlockStateConfigurationCodec(resolvers.blocks()),
                ItemStack.class, new ItemConfigurationCodec(this)));
    }

    public Configuration create() {
        return new MemoryConfiguration(this.codecs);
    }

    /**
     * A missing file reads as an empty configuration.
     */
    @Override
    public Configuration load(Path path) throws IOException {
        // A missing file gives an empty configuration, not an error; when existence cannot be
        // decided, notExists is false and opening the file raises the IOException.
        if (Files.notExists(path)) {
            return create();
        }
        // Files.newBufferedReader decodes UTF-8, and try-with-resources closes the reader even
        // when parsing throws.
        try (Reader reader = Files.newBufferedReader(path)) {
            return load(reader);
        }
    }

    @Override
    public Configuration load(Reader reader) {
        Configuration configuration = create();
        Map<String, Object> document = YAML.readValue(reader, DOCUMENT);
        // A null document leaves the configuration empty.
        if (document != null) {
            // ConfigurationPath.key escapes the key, so a top-level "a.b" stays one key instead of
            // nesting; nested maps are set whole under their key.
            document.forEach((key, value) -> configuration.set(ConfigurationPath.key(key), value));
        }
        return configuration;
    }

    /**
     * Writes the values set, not the defaults.
     */
    @Override
    public void save(Configuration configuration, Path path) throws IOException {
        // The whole document is serialized before AtomicFiles.write is called, so a serialization
        // failure throws before the file is touched.
        AtomicFiles.write(path, YAML.writeValueAsString(configuration.getValues(false)));
    }

    @Override
    public Map<String, Object> encode(Object value) {
        // The value's runtime class is used, so a subtype of BlockState finds the BlockState
        // codec; a null value fails on getClass.
        @SuppressWarnings("unchecked")
        Class<Object> type = (Class<Object>) value.getClass();
        return codec(type).encode(value);
    }

    @Override
    public <T> T decode(Map<String, Object> values, Class<T> valueType) {
        // The cast checks that the codec's result really is the requested type.
        return valueType.cast(codec(valueType).decode(values));
    }

    private <T> ConfigurationCodec<? super T> codec(Class<T> type) {
        return this.codecs.getCodec(type)
                .orElseThrow(() -> new IllegalArgumentException("No configuration codec for " + type.getName()));
    }

    private record Codecs(Map<Class<?>, ConfigurationCodec<?>> byType) implements ConfigurationCodecRegistry {

        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<ConfigurationCodec<? super T>> getCodec(Class<T> type) {
            // Returns the first registered class that is the type or one of its supertypes; Map.of
            // has no fixed iteration order, so which codec wins is not fixed if a type matches two
            // keys.
            return this.byType.entrySet().stream()
                    .filter(entry -> entry.getKey().isAssignableFrom(type))
                    .<ConfigurationCodec<? super T>>map(entry -> (ConfigurationCodec<? super T>) entry.getValue())
                    .findFirst();
        }
    }
}
