package org.dravavex.api.persistence;

/**
 * How a plugin value of type {@code C} is stored as a primitive of type {@code P}.
 */
public interface PersistentDataType<P, C> {

    Class<P> getPrimitiveType();

    P toPrimitive(C value);

    C fromPrimitive(P primitive);
}
