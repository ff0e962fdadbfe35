package org.dravavex.api.configuration;

import java.util.Optional;

/**
 * The codecs a configuration uses to store values that are not plain strings, numbers, booleans,
 * lists or maps.
 */
public interface ConfigurationCodecRegistry {

    /**
     * The codec registered for the type or, failing that, for a type it extends.
     */
    <T> Optional<ConfigurationCodec<? super T>> getCodec(Class<T> type);
}
