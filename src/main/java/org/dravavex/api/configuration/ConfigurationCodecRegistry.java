package org.dravavex.api.configuration;

/**
 * The codecs a configuration uses to store values that are not plain strings, numbers, booleans,
 * lists or maps.
 */
public interface ConfigurationCodecRegistry {
}
