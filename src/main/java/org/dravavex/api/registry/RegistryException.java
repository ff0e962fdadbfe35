package org.dravavex.api.registry;

/**
 * A registry's data is missing or does not hold together.
 */
public class RegistryException extends RuntimeException {

    public RegistryException(String message) {
        super(message);
    }

    public RegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
