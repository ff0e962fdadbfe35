package org.dravavex.server.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationCodecRegistry;
import org.dravavex.api.configuration.ConfigurationPath;

import tools.jackson.core.type.TypeReference;
import tools.jackson.dataformat.yaml.YAMLMapper;

/**
 * Reads YAML documents into {@link MemoryConfiguration}s. Comments are not kept.
 */
public class YamlConfigurationLoader {

    private static final YAMLMapper YAML = new YAMLMapper();
    private static final TypeReference<Map<String, Object>> DOCUMENT = new TypeReference<>() {
    };

    private final ConfigurationCodecRegistry codecs;

    public YamlConfigurationLoader() {
        this.codecs = new ConfigurationCodecRegistry() {
        };
    }

    public Configuration create() {
        return new MemoryConfiguration(this.codecs);
    }

    public Configuration load(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path)) {
            return load(reader);
        }
    }

    public Configuration load(Reader reader) {
        Configuration configuration = create();
        Map<String, Object> document = YAML.readValue(reader, DOCUMENT);
        if (document != null) {
            document.forEach((key, value) -> configuration.set(ConfigurationPath.key(key), value));
        }
        return configuration;
    }
}
