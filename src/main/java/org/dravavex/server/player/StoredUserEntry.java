package org.dravavex.server.player;

import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Common matching fields shared by all player-keyed JSON control lists. */
public interface StoredUserEntry {

    /**
     * When null, the list keys the entry by its lowercased name.
     */
    @Nullable
    UUID uuid();

    @Nullable
    String name();
}
