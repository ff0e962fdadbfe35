package org.dravavex.api.configuration;

import java.util.Map;

/**
 * Stores values of one type in a configuration as a map of plain values, and reads them back.
 */
public interface ConfigurationCodec<T> {

    Map<String, Object> encode(T value);

    T decode(Map<String, Object> values);
}
