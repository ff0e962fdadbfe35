package org.dravavex.server.nbt;

/**
 * A stored tag is not of the kind its property is read from.
 */
public class NbtKindMismatchException extends RuntimeException {

    public NbtKindMismatchException(String message) {
        super(message);
    }
}
