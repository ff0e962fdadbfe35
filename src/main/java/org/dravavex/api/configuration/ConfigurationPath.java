package org.dravavex.api.configuration;

/**
 * Paths separate keys with dots; a dot or backslash inside a key is escaped with a backslash.
 */
public final class ConfigurationPath {

    public static final char SEPARATOR = '.';
    public static final char ESCAPE = '\\';

    private ConfigurationPath() {
    }

    /**
     * Escapes one key into a path segment, so "a.b" stays a single key.
     */
    public static String key(String key) {
        StringBuilder segment = new StringBuilder(key.length());
        for (char character : key.toCharArray()) {
            if (character == SEPARATOR || character == ESCAPE) {
                segment.append(ESCAPE);
            }
            segment.append(character);
        }
        return segment.toString();
    }
}
