/*
 * Keyed plugin data: set and get convert values through a PersistentDataType, while has, getKeys
 * and remove work on the key alone.
 */
package org.dravavex.api.persistence;

import java.util.Optional;
import java.util.Set;

import org.dravavex.api.util.Identifier;

/**
 * Values plugins keep on a game object, saved with it.
 */
public interface PersistentDataContainer {

    boolean has(Identifier key);

    /**
     * Unlike the one-argument form, this also takes the type into account.
     */
    boolean has(Identifier key, PersistentDataType<?, ?> type);

    <P, C> Optional<C> get(Identifier key, PersistentDataType<P, C> type);

    Set<Identifier> getKeys();

    <P, C> void set(Identifier key, PersistentDataType<P, C> type, C value);

    void remove(Identifier key);
}
