package org.dravavex.server.registry;

import java.io.InputStream;

import lombok.experimental.UtilityClass;

import org.dravavex.api.registry.RegistryException;

@UtilityClass
public class RegistryUtils {

    /**
     * The bundled resource at the path; a missing one is refused.
     */
    public InputStream getOrAssertResource(String path) {
        InputStream input = RegistryUtils.class.getClassLoader().getResourceAsStream(path);
        if (input == null) {
            throw new RegistryException("Missing bundled resource " + path);
        }
        return input;
    }
}
