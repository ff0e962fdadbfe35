package org.dravavex.server.configuration.file;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.configuration.ConfigurationPath;

/**
 * Splits dotted paths written with {@link ConfigurationPath#key(String)}.
 */
@UtilityClass
public class ConfigurationPaths {

    /**
     * Returns the index of the first separator that is not escaped, or -1.
     */
    public int firstSeparator(String path) {
        for (int i = 0; i < path.length(); i++) {
            char character = path.charAt(i);
            if (character == ConfigurationPath.ESCAPE) {
                i++;
            } else if (character == ConfigurationPath.SEPARATOR) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the unescaped keys of a path; "a\.b.c" gives ["a.b", "c"].
     */
    public List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char character = path.charAt(i);
            if (character == ConfigurationPath.ESCAPE && i + 1 < path.length()) {
                key.append(path.charAt(++i));
            } else if (character == ConfigurationPath.SEPARATOR) {
                keys.add(key.toString());
                key.setLength(0);
            } else {
                key.append(character);
            }
        }
        keys.add(key.toString());
        return keys;
    }
}
