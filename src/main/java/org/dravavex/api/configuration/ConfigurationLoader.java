package org.dravavex.api.configuration;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.Map;

/**
 * Reads and writes configuration files, and turns the values its codecs know into the maps a
 * configuration holds.
 */
public interface ConfigurationLoader {

    Configuration load(Path path) throws IOException;

    Configuration load(Reader reader) throws IOException;

    void save(Configuration configuration, Path path) throws IOException;

    /**
     * The value as its codec stores it; a value no codec knows is refused.
     */
    Map<String, Object> encode(Object value);

    <T> T decode(Map<String, Object> values, Class<T> valueType);
}
